/*
 * Sends the "get_favorite_studios" request and reads the reply as a JSON array of Studio via
 * GsonUtils. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.util2.GsonUtils;

public class GetFavoriteStudiosRequest extends RequestBuilder {
    public GetFavoriteStudiosRequest(Context context) {
        super(context, "get_favorite_studios");
    }

    /**
     * A single try block covers the call. Null or blank content, or any exception (printed),
     * produces null.
     */
    public List<Studio> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                return GsonUtils.fromJsonList(content, Studio.class);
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
