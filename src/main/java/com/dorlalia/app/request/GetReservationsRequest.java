/*
 * Lists reservations through get_reservations and reads the response as a BookingResponse. It also
 * exposes sort and filter values for callers to attach to the request.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.dorlalia.app.model.BookingResponse;

public class GetReservationsRequest extends RequestBuilder {
    public static String SORT_START_AT = "sessions.start_at";
    /**
     * Built from SORT_START_AT with a leading minus, giving "-sessions.start_at"; changing the
     * base constant changes this one too.
     */
    public static String SORT_START_AT_DESC = "-" + SORT_START_AT;

    public static String FILTER_UPCOMING = "upcoming";
    public static String FILTER_PAST = "past";

    public GetReservationsRequest(Context ctx) {
        super(ctx, "get_reservations");
    }

    /**
     * Returns null for a blank body, a missing Gson or a deserialization failure; the inner catch
     * prints conversion errors.
     */
    public BookingResponse parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    Gson client = AppConfig.companion.getOrCreateGson();
                    if (client != null) {
                        return client.fromJson(responseBody, BookingResponse.class);
                    }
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
     * Returns the BookingResponse, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
