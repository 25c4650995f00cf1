/*
 * Loads the user feed from get_user_feed and deserializes it with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model2.Booking;

public class GetUserFeedRequest extends RequestBuilder {
    public GetUserFeedRequest(Context ctx) {
        super(ctx, "get_user_feed");
    }

    /**
     * Booking here comes from com.dorlalia.app.model2 (the reservations wrapper), not the model type that
     * GetReservationRequest uses. Failures return null.
     */
    public Booking parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                // A blank body skips Gson entirely, and a null Gson from AppConfig also ends in
                // null.
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, Booking.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the parsed Booking, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
