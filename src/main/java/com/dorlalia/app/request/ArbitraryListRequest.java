/*
 * Request whose endpoint key is chosen by the caller, with the JSON array response read as a list
 * of ServiceType. The parse override forwards to parseResponse, so any endpoint that returns
 * ServiceType elements can reuse this class.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.util2.GsonUtils;

public class ArbitraryListRequest extends RequestBuilder {
    /**
     * The endpoint string is passed through to RequestBuilder unchanged.
     */
    public ArbitraryListRequest(Context context, String endpoint) {
        super(context, endpoint);
    }

    /**
     * Delegates to GsonUtils.fromJsonList with ServiceType as the element class. Blank or null
     * input gives null, and so does any parse failure after its stack trace is printed.
     */
    public List<ServiceType> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(content, ServiceType.class);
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
