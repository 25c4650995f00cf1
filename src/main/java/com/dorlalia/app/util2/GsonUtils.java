/*
 * Parses a JSON array string into an ArrayList of the given element class, returning null instead
 * of throwing.
 */
package com.dorlalia.app.util2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.AppConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    /**
     * Deserialize a JSON array into a list of the given item class
     */
    public static <T> List<T> fromJsonList(String json, Class<T> itemClass)
    {
        try {
            Type type = TypeToken.getParameterized(ArrayList.class, itemClass).getType();
            // Null comes back when getOrCreateGson returns null or when parsing throws, for
            // example on malformed JSON.
            if (AppConfig.companion.getOrCreateGson() != null) {
                return new Gson().fromJson(json, type);
            }
        } catch (Exception e)
        {
        }
        return null;
    }

}
