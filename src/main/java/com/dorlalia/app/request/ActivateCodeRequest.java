/*
 * Sends the "activate_code" request and turns its JSON response into a Plans object using the
 * shared Gson instance from AppConfig. The parse override hands the raw body to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.Plans;

public class ActivateCodeRequest extends RequestBuilder {
    public ActivateCodeRequest(Context context) {
        super(context, "activate_code");
    }

    /**
     * Returns null, instead of throwing, when the content is null, empty or only whitespace, when
     * AppConfig supplies no Gson, or when deserialization throws; in the last case the stack trace
     * is printed.
     */
    public Plans parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, Plans.class);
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
