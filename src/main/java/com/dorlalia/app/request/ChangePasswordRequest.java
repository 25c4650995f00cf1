/*
 * Sends the "change_password" request and reads the reply as AccountInfo through AppConfig's Gson.
 * The nested ChangePasswordBody carries the current password, the new password and its
 * confirmation under the JSON keys the endpoint expects.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import app.AppConfig;
import app.http.JsonBean;
import app.http.RequestBuilder;
import com.dorlalia.app.model.base.AccountInfo;

public class ChangePasswordRequest extends RequestBuilder {
    public ChangePasswordRequest(Context context) {
        super(context, "change_password");
    }

    /**
     * Gives null for null or blank content, for a null Gson, or after printing any exception
     * raised by fromJson.
     */
    public AccountInfo parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, AccountInfo.class);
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

    public static class ChangePasswordBody extends JsonBean{
        @SerializedName(value = "current_password")
        private String currentPassword;

        @SerializedName(value = "password")
        private String password;

        @SerializedName(value = "password_confirmation")
        private String passwordConfirmation;

        /**
         * Stores the arguments as given, without checking that the new password matches its
         * confirmation; for example ("a", "b", "c") keeps "b" and "c" as they are.
         */
        public ChangePasswordBody(String currentPassword, String password, String passwordConfirmation){
            this.currentPassword = currentPassword;
            this.password = password;
            this.passwordConfirmation = passwordConfirmation;
        }
    }
}
