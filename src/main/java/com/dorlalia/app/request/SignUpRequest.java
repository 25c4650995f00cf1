/*
 * Registers a user at sign_up_ plus the caller's type. SignUpPayload wraps a verify token, an
 * on_test flag and a nested SignUpUser under user. This gives a body like {verify_token, on_test,
 * user: {address, password, password_confirmation, username, type}}. The reply is read into
 * AccountInfo.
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
 * simple sign up request
 */

public class SignUpRequest extends RequestBuilder {
    /**
     * The type is joined the same way as in sign-in, e.g. "phone" gives sign_up_phone, and a null
     * type gives sign_up_null.
     */
    public SignUpRequest(Context ctx, String type) {
        super(ctx, "sign_up_" + type);
    }

    /**
     * Returns null when the body is blank, Gson is missing or fromJson throws; the exception is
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

    /**
     * Private, so only code inside this request class can build it; it is serialized as the nested
     * user object.
     */
    private static class SignUpUser {
        @SerializedName(value = "address")
        private String address;

        @SerializedName(value = "password")
        private String password;

        @SerializedName(value = "password_confirmation")
        private String passwordConfirmation;

        @SerializedName(value = "username")
        private String username;

        @SerializedName(value = "type")
        private String type;

        public SignUpUser(String address, String password, String passwordConfirmation, String username) {
            this.address = address;
            this.password = password;
            this.passwordConfirmation = passwordConfirmation;
            this.username = username;
            // type is always the fixed string User rather than a constructor argument.
            this.type = "User";
        }
    }

    public static class SignUpPayload extends JsonBean {
        @SerializedName(value = "verify_token")
        private String verifyToken;

        @SerializedName(value = "on_test")
        private String onTest;

        @SerializedName(value = "user")
        private SignUpUser user;

        public SignUpPayload(String verifyToken, String address, String password, String passwordConfirmation, String username) {
            this.verifyToken = verifyToken;
            // on_test is always the string "true", not a JSON boolean.
            this.onTest = "true";
            // The four user fields are forwarded to the nested object in the same order they are
            // received.
            this.user = new SignUpUser(address, password, passwordConfirmation, username);
        }
    }
}
