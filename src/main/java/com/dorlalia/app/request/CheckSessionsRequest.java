/*
 * Sends the "check_sessions" request and reads the reply as a JSON array of ReservationItem
 * elements through GsonUtils. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.ReservationItem;
import com.dorlalia.app.util2.GsonUtils;

public class CheckSessionsRequest extends RequestBuilder {
    public CheckSessionsRequest(Context context) {
        super(context, "check_sessions");
    }

    /**
     * Calls GsonUtils.fromJsonList with ReservationItem.class. It returns null for null or blank
     * content, and also on any parse failure once the stack trace has been printed.
     */
    public List<ReservationItem> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(content, ReservationItem.class);
                }catch (Exception e){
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
