/*
 * Fetches a single reservation. ReservationPayload sends the session id under session_id, and the
 * reply is deserialized into Booking with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.JsonBean;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.Booking;

/**
 * Uses the endpoint "reservations". Booking here is com.dorlalia.app.model.Booking, not the
 * model2 wrapper in GetUserFeedRequest.
 */
public class GetReservationRequest extends RequestBuilder {
    public GetReservationRequest(Context ctx) {
        super(ctx, "reservations");
    }

    /**
     * Returns null when the body is null or only whitespace, when AppConfig has no Gson, or when
     * fromJson throws; the exception is printed, not rethrown.
     */
    public Booking parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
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
     * Returns parseSpec's typed result as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Request body with one field; a null session id is stored as given.
     */
    public static class ReservationPayload extends JsonBean {
        @SerializedName(value = "session_id")
        private String sessionId;

        public ReservationPayload(String sessionId){
            this.sessionId = sessionId;
        }
    }
}
