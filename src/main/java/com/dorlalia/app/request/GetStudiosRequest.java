/*
 * Request with a caller-supplied endpoint whose list response becomes Studio objects through
 * GsonUtils.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.util2.GsonUtils;

public class GetStudiosRequest extends RequestBuilder {
    public GetStudiosRequest(Context ctx, String endpoint) {
        super(ctx, endpoint);
    }

    /**
     * Returns null, not an empty list, for a blank body or when fromJsonList throws.
     */
    public List<Studio> parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(responseBody, Studio.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns parseSpec's list as Object for RequestBuilder.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
