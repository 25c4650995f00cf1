/*
 * Fetches one session from get_session_detail and deserializes the body into Session with the
 * shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.Session;

public class GetSessionDetailRequest extends RequestBuilder {
    public GetSessionDetailRequest(Context ctx) {
        super(ctx, "get_session_detail");
    }

    /**
     * Returns null when the body is blank, Gson is unavailable or fromJson throws; the inner catch
     * prints conversion errors.
     */
    public Session parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    Gson client = AppConfig.companion.getOrCreateGson();
                    if (client != null) {
                        return client.fromJson(responseBody, Session.class);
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
     * Returns the Session, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
