/*
 * Venue record filled from JSON through the Gson field names and passed between components as a
 * Parcelable. The Parcel constructor reads the ten fields in exactly the order writeToParcel
 * writes them. A new field must be added at the same position in both, or every later field is
 * read from the wrong bytes.
 */
package com.dorlalia.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class Venue extends BaseModel implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("code")
    public String code;

    @SerializedName("address")
    public String address;

    @SerializedName("description")
    public String description;

    @SerializedName("representation_id")
    public int representationId;

    @SerializedName("is_enabled")
    public boolean enabled;

    @SerializedName("status")
    public String status;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("quota_per_month")
    public int quotaPerMonth;


    /**
     * Public no-argument constructor for an empty venue. Numbers absent from the JSON stay 0,
     * booleans stay false and strings stay null.
     */
    public Venue() {
    }

    protected Venue(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        address = in.readString();
        description = in.readString();
        representationId = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, matching the write in
        // writeToParcel.
        enabled = in.readByte() != 0;
        status = in.readString();
        userId = in.readInt();
        quotaPerMonth = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(address);
        dest.writeString(description);
        // The two ints and the boolean sit between the strings, so their position in this sequence
        // matters as much as the strings'.
        dest.writeInt(representationId);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(status);
        dest.writeInt(userId);
        dest.writeInt(quotaPerMonth);
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };


}
