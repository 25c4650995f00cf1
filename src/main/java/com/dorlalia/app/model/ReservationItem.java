/*
 * Pairs a reservation id, state and message with the Booking it refers to. The data is read from
 * JSON by Gson and passed between components as a Parcelable.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class ReservationItem extends BaseModel implements Parcelable {

    @SerializedName("id")
    public String reservationId;
    @SerializedName("state")
    public String state;
    @SerializedName("reservation_message")
    public String message;
    @SerializedName("reservation")
    public Booking booking;

    public ReservationItem() {
    }

    /**
     * Reads the three strings and then the nested Booking, in the order writeToParcel uses. The
     * Booking is rebuilt in full with its own nested Session and Review, or is null if null was
     * written.
     */
    protected ReservationItem(Parcel in) {
        reservationId = in.readString();
        state = in.readString();
        message = in.readString();
        booking = in.readParcelable(Booking.class.getClassLoader());
    }

    public static final Creator<ReservationItem> CREATOR = new Creator<ReservationItem>() {
        @Override
        public ReservationItem createFromParcel(Parcel in) {
            return new ReservationItem(in);
        }

        @Override
        public ReservationItem[] newArray(int size) {
            return new ReservationItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reservationId);
        dest.writeString(state);
        dest.writeString(message);
        dest.writeParcelable(booking, flags);
    }
}
