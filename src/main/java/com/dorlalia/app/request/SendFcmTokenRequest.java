/*
 * Sends the device's FCM token to send_fcm_token through FcmTokenPayload and reads the reply into
 * UserDevice with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.UserDevice;
import com.dorlalia.app.model.base.BaseModel;

/**
 * update FCM token on the server side
 */

public class SendFcmTokenRequest extends RequestBuilder {
    public SendFcmTokenRequest(Context ctx) {
        super(ctx, "send_fcm_token");
    }

    /**
     * Returns null for a blank body, a missing Gson or a deserialization error. Failures are not
     * logged, so a malformed reply leaves no output here.
     */
    public UserDevice parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, UserDevice.class);
                }
            }
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    /**
     * Returns the UserDevice, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Single fcm_token field, plus the tag and errorMessage fields inherited from BaseModel.
     */
    public static class FcmTokenPayload extends BaseModel {
        @SerializedName(value = "fcm_token")
        private String fcmToken;

        public FcmTokenPayload(String fcmToken) {
            this.fcmToken = fcmToken;
        }
    }
}
