/*
 * Sends the "request_otp_messages" request and reads the reply as TokenInfo through AppConfig's
 * Gson. OtpMessageWrapper builds the body, and the static strings supply the accepted purpose and
 * type values for it.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import app.AppConfig;
import app.http.JsonBean;
import app.http.RequestBuilder;
import com.dorlalia.app.model.TokenInfo;

public class RequestOtpMessagesRequest extends RequestBuilder {
    /**
     * The purpose values a caller passes to OtpMessageWrapper: sign-up, password reset, or adding
     * an identity.
     */
    public static String signUpPurpose = "sign_up";
    public static String forgetPasswordPurpose = "forget_password";
    public static String additionIdentityPurpose = "addition_identity";

    /**
     * The type values for OtpMessageWrapper, choosing whether the code goes out by SMS or by
     * email.
     */
    public static String smsOtpMessageType = "SmsOtpMessage";
    public static String emailOtpMessageType = "EmailOtpMessage";

    public RequestOtpMessagesRequest(Context context) {
        super(context, "request_otp_messages");
    }

    /**
     * Returns null for null or blank content, a null Gson, or any exception during decoding, which
     * is printed.
     */
    public TokenInfo parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, TokenInfo.class);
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
     * Nests the message fields under "otp_message". With Gson, new OtpMessageWrapper(addr,
     * signUpPurpose, smsOtpMessageType) serializes as
     * {"otp_message":{"address":addr,"purpose":"sign_up","type":"SmsOtpMessage"}}.
     */
    public static class OtpMessageWrapper extends JsonBean {
        @SerializedName(value = "otp_message")
        private OtpMessageBody otpMessage;

        /**
         * Builds the inner body from the three arguments as given, without checking them against
         * the static constants.
         */
        public OtpMessageWrapper(String address, String purpose, String type) {
            this.otpMessage = new OtpMessageBody(address, purpose, type);
        }
    }

    /**
     * Private, so outside code can only create it through OtpMessageWrapper. Its three fields map
     * to the keys "address", "purpose" and "type".
     */
    private static class OtpMessageBody extends JsonBean {
        @SerializedName(value = "address")
        private String address;

        @SerializedName(value = "purpose")
        private String purpose;

        @SerializedName(value = "type")
        private String type;

        public OtpMessageBody(String address, String purpose, String type) {
            this.address = address;
            this.purpose = purpose;
            this.type = type;
        }
    }
}
