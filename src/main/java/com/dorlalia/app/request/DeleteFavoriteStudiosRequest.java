/*
 * Sends the "delete_favorite_studios" request and returns the top-level "message" value of the
 * JSON response as a string.
 */
package com.dorlalia.app.request;

import android.content.Context;

import org.json.JSONObject;

import app.http.RequestBuilder;

public class DeleteFavoriteStudiosRequest extends RequestBuilder {
    public DeleteFavoriteStudiosRequest(Context context) {
        super(context, "delete_favorite_studios");
    }

    /**
     * Returns null for null or blank content, for invalid JSON (printed), or when there is no
     * top-level "message" key.
     */
    public String parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("message")) {
                    // toString accepts any JSON type; for example {"message":5} gives "5" rather
                    // than failing the way getString would on a non-string.
                    return jsonObject.get("message").toString();
                }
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
