/*
 * Describes one scheduled session (times, instructor, status, price and ids) along with the
 * optional studio, course and reservation objects Gson finds embedded in the JSON. It moves this
 * whole graph through Parcels. The Parcel constructor and writeToParcel keep one order: thirteen
 * flat fields, then studio, course and booking.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class Session extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String sessionId;
    @SerializedName("name")
    public String name;
    @SerializedName("start_at")
    public String startAt;
    @SerializedName("end_at")
    public String endAt;
    @SerializedName("instructor_name")
    public String instructorName;
    @SerializedName("status")
    public String status;
    /**
     * The studio id is an int here, while Studio carries its own id as a string.
     */
    @SerializedName("studio_id")
    public int studioId;
    @SerializedName("course_id")
    public int courseId;
    @SerializedName("index")
    public int index;
    @SerializedName("state")
    public String state;
    @SerializedName("service_type_id")
    public int serviceTypeId;
    @SerializedName("reservation_message")
    public String reservationMessage;
    /**
     * The price from the pago_price key, kept as a whole number in a long.
     */
    @SerializedName("pago_price")
    public long price;

    @SerializedName(value= "studio")
    public Studio studio;
    @SerializedName(value = "course")
    public ServiceDetail course;
    @SerializedName(value = "reservation")
    public Booking booking;

    public Session() {
    }

    /**
     * Reading must mirror writeToParcel. A field added in one method and not the other shifts
     * every later read, and the nested objects at the end would then be decoded from the wrong
     * bytes.
     */
    protected Session(Parcel in) {
        sessionId = in.readString();
        name = in.readString();
        startAt = in.readString();
        endAt = in.readString();
        instructorName = in.readString();
        status = in.readString();
        studioId = in.readInt();
        courseId = in.readInt();
        index = in.readInt();
        state = in.readString();
        serviceTypeId = in.readInt();
        reservationMessage = in.readString();
        price = in.readLong();
        studio = in.readParcelable(Studio.class.getClassLoader());
        course = in.readParcelable(ServiceDetail.class.getClassLoader());
        // The booking can hold a Session again, so reading recurses through whatever chain was
        // written.
        booking = in.readParcelable(Booking.class.getClassLoader());
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(name);
        dest.writeString(startAt);
        dest.writeString(endAt);
        dest.writeString(instructorName);
        dest.writeString(status);
        dest.writeInt(studioId);
        dest.writeInt(courseId);
        dest.writeInt(index);
        dest.writeString(state);
        dest.writeInt(serviceTypeId);
        dest.writeString(reservationMessage);
        dest.writeLong(price);
        dest.writeParcelable(studio, flags);
        dest.writeParcelable(course, flags);
        dest.writeParcelable(booking, flags);
    }
}
