/*
 * Request for the sign_up_facebook endpoint. FacebookSignUpPayload sends a Facebook access token
 * under access_token, and the reply is deserialized into AccountInfo with the app's shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.JsonBean;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.AccountInfo;

/**
 * simple facebook sign up request
 */

public class FacebookSignUpRequest extends RequestBuilder {
    public FacebookSignUpRequest(Context ctx) {
        super(ctx, "sign_up_facebook");
    }

    /**
     * Returns null for a null or blank body, when AppConfig supplies no Gson, or when fromJson
     * throws. The exception is printed, not rethrown, so callers must handle null.
     */
    public AccountInfo parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, AccountInfo.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Untyped override of RequestBuilder.parse that returns the same object as parseSpec.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Single-field request body; the token is stored exactly as passed, null included.
     */
    public static class FacebookSignUpPayload extends JsonBean {
        @SerializedName(value = "access_token")
        private String accessToken;

        public FacebookSignUpPayload(String fbAccessToken) {
            this.accessToken = fbAccessToken;
        }
    }
}
