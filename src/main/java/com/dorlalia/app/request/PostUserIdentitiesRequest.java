/*
 * Binds an identity to the user through post_user_identities. IdentityPayload sends a provider
 * derived from a type, an address and a verify token. FacebookTokenPayload sends a preset
 * facebook.com provider with an access token. Both use the provider key, and the reply is
 * deserialized into Identity.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.Identity;
import com.dorlalia.app.model.base.BaseModel;

/**
 * bind user identity such as phone number or email address
 */

public class PostUserIdentitiesRequest extends RequestBuilder {
    public PostUserIdentitiesRequest(Context ctx) {
        super(ctx, "post_user_identities");
    }

    /**
     * Returns null when the body is blank, AppConfig gives no Gson, or fromJson throws; the
     * exception is printed.
     */
    public Identity parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, Identity.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Identity, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Extends BaseModel, so it also carries the inherited tag and errorMessage fields alongside
     * the three keys below.
     */
    public static class IdentityPayload extends BaseModel {
        @SerializedName(value = "provider")
        private String provider;

        @SerializedName(value = "address")
        private String address;

        @SerializedName(value = "verify_token")
        private String verifyToken;

        /**
         * type "email" maps to "dorlalia_email" and "phone" to "dorlalia_phone". The match is
         * case-sensitive, and any other type, null included, leaves provider null.
         */
        public IdentityPayload(String type, String address, String token) {
            if ("email".equals(type)) {
                this.provider = "dorlalia_email";
            } else if ("phone".equals(type)) {
                this.provider = "dorlalia_phone";
            }
            // The address and token are stored whatever the type, even when provider was left
            // null.
            this.address = address;
            this.verifyToken = token;
        }
    }

    /**
     * provider is set by its initializer and never reassigned, so only the access token varies
     * between instances.
     */
    public static class FacebookTokenPayload extends BaseModel {
        @SerializedName(value = "provider")
        private String provider = "facebook.com";

        @SerializedName(value = "access_token")
        private String accessToken;

        public FacebookTokenPayload(String token) {
            this.accessToken = token;
        }
    }
}
