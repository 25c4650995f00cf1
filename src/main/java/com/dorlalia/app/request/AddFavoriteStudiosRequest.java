package com.dorlalia.app.request;

import android.content.Context;

import app.http.RequestBuilder;

/**
 * Counterpart of DeleteFavoriteStudiosRequest: adds the studio given through addParams to the
 * user's favourite studios.
 */
public class AddFavoriteStudiosRequest extends RequestBuilder {
    public AddFavoriteStudiosRequest(Context context) {
        super(context, "add_favorite_studios");
    }

    /**
     * Returns the reply text as it comes (the favourited studio under "data"), so a non-null value
     * means success. Null or blank content gives null.
     */
    public String parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                return content;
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
