/*
 * Sends the "change_user_settings" request and deserializes the reply into a User.UserSetting
 * object with AppConfig's Gson. ChangeUserSettingsBody wraps a UserSetting so that it is written
 * under the key "setting".
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.base.BaseModel;

public class ChangeUserSettingsRequest extends RequestBuilder {
    public ChangeUserSettingsRequest(Context context) {
        super(context, "change_user_settings");
    }

    /**
     * Returns null for null or whitespace-only content, when no Gson is available, or when
     * decoding throws, after printing the stack trace.
     */
    public User.UserSetting parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, User.UserSetting.class);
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

    /**
     * Wraps one UserSetting. With Gson the object becomes {"setting": {...}}, so the settings sit
     * one level below the top of the body.
     */
    public static class ChangeUserSettingsBody extends BaseModel{
        @SerializedName(value = "setting")
        private User.UserSetting setting;

        public ChangeUserSettingsBody(User.UserSetting setting){
            this.setting = setting;
        }
    }
}
