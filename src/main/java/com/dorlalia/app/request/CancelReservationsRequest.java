/*
 * Sends the "cancel_reservations" request and maps the JSON reply onto a Booking object using
 * AppConfig's Gson. The parse override simply forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.Booking;

public class CancelReservationsRequest extends RequestBuilder {

    public CancelReservationsRequest(Context context) {
        super(context, "cancel_reservations");
    }

    /**
     * Whitespace-only or null content skips decoding and returns null. A null Gson or a thrown
     * exception also ends in null, and the exception is printed.
     */
    public Booking parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, Booking.class);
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
