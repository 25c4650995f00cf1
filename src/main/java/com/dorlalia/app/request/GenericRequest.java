/*
 * Request whose endpoint is chosen by the caller. Its response is always read as a
 * SessionListResponse through the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.SessionListResponse;

public class GenericRequest extends RequestBuilder {
    public GenericRequest(Context ctx, String endpoint) {
        super(ctx, endpoint);
    }

    /**
     * Returns null for a null or blank body, a missing Gson, or any deserialization error. The
     * inner catch logs conversion failures, so the outer one only guards the blank check.
     */
    public SessionListResponse parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    Gson client = AppConfig.companion.getOrCreateGson();
                    if (client != null) {
                        return client.fromJson(responseBody, SessionListResponse.class);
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
     * Returns parseSpec's typed result as Object to satisfy RequestBuilder.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
