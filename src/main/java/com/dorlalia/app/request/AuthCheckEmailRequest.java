/*
 * Sends the "auth_check_email" request and reads the response as a Login object through
 * AppConfig's shared Gson. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.Login;

public class AuthCheckEmailRequest extends RequestBuilder {
    public AuthCheckEmailRequest(Context context) {
        super(context, "auth_check_email");
    }

    /**
     * Yields null for null or whitespace-only content, for a missing Gson instance, or for any
     * exception thrown while decoding, after printing that exception.
     */
    public Login parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, Login.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object parse(String content) {
        return parseResponse(content);
    }
}
