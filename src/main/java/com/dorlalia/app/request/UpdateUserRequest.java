/*
 * Updates the user's profile at update_user and reads the reply into User with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.JsonBean;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.User;

/**
 * update user information
 */

public class UpdateUserRequest extends RequestBuilder {
    public UpdateUserRequest(Context ctx) {
        super(ctx, "update_user");
    }

    /**
     * Returns null for a blank body, a missing Gson or a conversion failure; the inner catch
     * prints the error.
     */
    public User parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    Gson client = AppConfig.companion.getOrCreateGson();
                    if (client != null) {
                        return client.fromJson(responseBody, User.class);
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
     * Returns the User, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Fields are public and there is no constructor, so callers set what they change. The string
     * fields start as empty strings rather than null, so unset ones hold "" when serialized.
     */
    public static class UpdateUserPayload extends JsonBean {
        @SerializedName(value = "name")
        public String name = "";

        @SerializedName(value = "email")
        public String email = "";

        @SerializedName(value = "phone")
        public String phone = "";

        @SerializedName(value = "gender")
        public String gender = "";

        /**
         * The only non-string field; as a primitive int it is 0 until a caller sets it.
         */
        @SerializedName(value = "city_id")
        public int cityId;

        @SerializedName(value = "avatar")
        public String avatar = "";

        @SerializedName(value = "birthday")
        public String birthday = "";
    }
}
