/*
 * Verifies a one-time code at otp_messages_verify. OtpVerifyPayload sends the code and the phone,
 * and the reply is read into TokenInfo with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.JsonBean;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.TokenInfo;

/**
 * Get OTP verification key
 */

public class OtpVerifyRequest extends RequestBuilder {
    public OtpVerifyRequest(Context ctx) {
        super(ctx, "otp_messages_verify");
    }

    /**
     * Returns null when the body is blank, Gson is missing or fromJson throws; the exception is
     * printed.
     */
    public TokenInfo parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, TokenInfo.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the TokenInfo, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    public static class OtpVerifyPayload extends JsonBean {
        @SerializedName(value = "otp")
        private String otp;

        /**
         * The field is named phone but is serialized under the address key, the same key that the
         * sign-in and identity payloads use.
         */
        @SerializedName(value = "address")
        private String phone;

        /**
         * Both values are stored as given, including null.
         */
        public OtpVerifyPayload(String otp, String phone){
            this.otp = otp;
            this.phone = phone;
        }
    }
}
