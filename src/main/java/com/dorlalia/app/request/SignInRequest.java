/*
 * Signs a user in. The endpoint is sign_in_ followed by the caller's type, SignInPayload sends the
 * address and password, and the reply is read into AccountInfo.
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
 * simple sign in request
 */

public class SignInRequest extends RequestBuilder {
    /**
     * The type is appended verbatim, e.g. "email" gives sign_in_email; a null type gives
     * sign_in_null.
     */
    public SignInRequest(Context ctx, String type) {
        super(ctx, "sign_in_" + type);
    }

    /**
     * Returns null for a blank body, a null Gson or a conversion error, which is printed.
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
     * Returns the AccountInfo, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    public static class SignInPayload extends JsonBean {
        @SerializedName(value = "address")
        private String address;

        @SerializedName(value = "password")
        private String password;

        /**
         * Both values are stored as passed, with no trimming or checks.
         */
        public SignInPayload(String address, String password) {
            this.address = address;
            this.password = password;
        }
    }
}
