/*
 * Sends the "check_promotion_code" request and turns its response into a Coupon2 object using the
 * Gson from AppConfig. The parse override forwards the raw body to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.Coupon2;

public class CheckPromotionCodeRequest extends RequestBuilder {
    public CheckPromotionCodeRequest(Context context) {
        super(context, "check_promotion_code");
    }

    /**
     * Returns null when the content is null or only whitespace, when getOrCreateGson gives null,
     * or when fromJson throws; that exception is printed.
     */
    public Coupon2 parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, Coupon2.class);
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
