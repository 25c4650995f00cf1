/*
 * Fetches one studio from get_studio_detail and deserializes the body into Studio using the shared
 * Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.Studio;

public class GetStudioDetailRequest extends RequestBuilder {
    public GetStudioDetailRequest(Context ctx) {
        super(ctx, "get_studio_detail");
    }

    /**
     * Returns null for a null or whitespace-only body, a null Gson, or a failed conversion, which
     * is printed by the inner catch.
     */
    public Studio parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    Gson client = AppConfig.companion.getOrCreateGson();
                    if (client != null) {
                        return client.fromJson(responseBody, Studio.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Studio, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
