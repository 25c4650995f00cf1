/*
 * Sends the "get_articles_home" request and deserializes the response into one HomeFeed object
 * with the Gson from AppConfig. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.HomeFeed;

public class GetArticlesHomeRequest extends RequestBuilder {
    public GetArticlesHomeRequest(Context context) {
        super(context, "get_articles_home");
    }

    /**
     * Returns null for blank or null content or a missing Gson. Any exception is swallowed without
     * being printed, so a decoding failure leaves no trace and also gives null.
     */
    public HomeFeed parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, HomeFeed.class);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public Object parse(String content) {
        return parseResponse(content);
    }
}
