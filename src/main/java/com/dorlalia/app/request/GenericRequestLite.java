/*
 * Request with a caller-chosen endpoint whose response body is deserialized into a
 * SessionListResponse through the shared Gson instance.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.SessionListResponse;

public class GenericRequestLite extends RequestBuilder {
    public GenericRequestLite(Context ctx, String endpoint) {
        super(ctx, endpoint);
    }

    /**
     * A single catch covers both the blank check and deserialization; a blank body, a missing Gson
     * or any failure all give null.
     */
    public SessionListResponse parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, SessionListResponse.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns parseSpec's result as Object for the RequestBuilder contract.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
