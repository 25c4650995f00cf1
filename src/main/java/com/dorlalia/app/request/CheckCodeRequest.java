/*
 * Sends the "check_code" request and parses the JSON reply into a Subscription object with
 * AppConfig's shared Gson. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.Subscription;

public class CheckCodeRequest extends RequestBuilder {
    public CheckCodeRequest(Context context) {
        super(context, "check_code");
    }

    /**
     * Blank or null input returns null without decoding. A missing Gson or a thrown exception also
     * yields null, and the exception is printed.
     */
    public Subscription parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, Subscription.class);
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
}
