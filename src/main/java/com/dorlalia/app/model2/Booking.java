/*
 * Holds the "reservations" JSON object read through the Gson field names and lets it travel
 * between Android components as a Parcelable. The outer class carries a single BookingSummary.
 * That summary holds two lists of bookings from the other model package. Parceling the outer
 * object writes the summary with writeParcelable, and the summary then writes both of its lists
 * through that other class's CREATOR.
 */
package com.dorlalia.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

/**
 * Wrapper around the "reservations" object. The lists inside hold com.dorlalia.app.model.Booking, a
 * different class from this one.
 */
public class Booking extends BaseModel implements Parcelable {

    @SerializedName("reservations")
    @Expose
    public BookingSummary reservations;

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    protected Booking(Parcel in) {
        // Reading with the summary's class loader lets the nested Creator be found. This read must
        // mirror writeToParcel, which writes only this one field.
        reservations = in.readParcelable(BookingSummary.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(reservations, flags);
    }

    public static class BookingSummary extends BaseModel implements Parcelable {

        @SerializedName("upcoming")
        @Expose
        public List<com.dorlalia.app.model.Booking> upcoming;

        @SerializedName("reviewable")
        @Expose
        public List<com.dorlalia.app.model.Booking> reviewable;

        protected BookingSummary(Parcel in) {
            // The read order, upcoming then reviewable, must match the write order in
            // writeToParcel; otherwise the lists swap or the parcel is misread.
            upcoming = in.createTypedArrayList(com.dorlalia.app.model.Booking.CREATOR);
            reviewable = in.createTypedArrayList(com.dorlalia.app.model.Booking.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null list is written as a marker that createTypedArrayList reads back as null, so
            // null survives the round trip rather than becoming an empty list.
            dest.writeTypedList(upcoming);
            dest.writeTypedList(reviewable);
        }

        public static final Creator<BookingSummary> CREATOR = new Creator<BookingSummary>() {
            @Override
            public BookingSummary createFromParcel(Parcel in) {
                return new BookingSummary(in);
            }

            @Override
            public BookingSummary[] newArray(int size) {
                return new BookingSummary[size];
            }
        };
    }

}
