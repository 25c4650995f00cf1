/*
 * Loads the current user from get_user and reads the body into User with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.User;

public class GetUserRequest extends RequestBuilder {
    public GetUserRequest(Context ctx) {
        super(ctx, "get_user");
    }

    /**
     * Returns null for a blank body, a missing Gson, or a conversion error, which is printed.
     */
    public User parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, User.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the User, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
