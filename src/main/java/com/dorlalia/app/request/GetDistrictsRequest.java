/*
 * Sends the "get_districts" request and turns the response's JSON array into a list of District
 * via GsonUtils. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.District;
import com.dorlalia.app.util2.GsonUtils;

public class GetDistrictsRequest extends RequestBuilder {
    public GetDistrictsRequest(Context context) {
        super(context, "get_districts");
    }

    /**
     * Calls GsonUtils.fromJsonList with District.class. It returns null for null or blank content,
     * or after printing an exception thrown during parsing.
     */
    public List<District> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(content, District.class);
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
