/*
 * Sets a new password at reset_password. ResetPasswordPayload carries the reset token, the
 * password and its confirmation, and the reply is read into AccountInfo with the shared Gson.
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
 * Reset user password
 */

public class ResetPasswordRequest extends RequestBuilder {
    public ResetPasswordRequest(Context ctx) {
        super(ctx, "reset_password");
    }

    /**
     * Returns null for a null or blank body, a missing Gson, or a failed conversion, which is
     * printed.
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

    public static class ResetPasswordPayload extends JsonBean {
        @SerializedName(value = "reset_password_token")
        private String resetPasswordToken;

        @SerializedName(value = "password")
        private String password;

        @SerializedName(value = "password_confirmation")
        private String passwordConfirmation;

        /**
         * The three arguments map one to one onto reset_password_token, password and
         * password_confirmation, in that order.
         */
        public ResetPasswordPayload(String token, String password, String confirmation) {
            this.resetPasswordToken = token;
            this.password = password;
            this.passwordConfirmation = confirmation;
        }
    }
}
