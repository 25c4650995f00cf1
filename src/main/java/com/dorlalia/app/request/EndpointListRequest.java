/*
 * Request whose endpoint key the caller supplies, with the response read as a JSON array of
 * MediaItem. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.util2.GsonUtils;

public class EndpointListRequest extends RequestBuilder {
    /**
     * The endpoint argument goes straight to RequestBuilder, so one class can serve several
     * endpoints that return MediaItem lists.
     */
    public EndpointListRequest(Context context, String endpoint) {
        super(context, endpoint);
    }

    /**
     * Delegates to GsonUtils.fromJsonList with MediaItem.class. Null or blank content, and any
     * exception after its stack trace is printed, give null.
     */
    public List<MediaItem> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(content, MediaItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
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
