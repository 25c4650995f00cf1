/*
 * Coupon2 holds a coupon parsed from JSON by Gson, including a nested list of Coupon discounts,
 * and carries it between Android components as a Parcelable. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so the two methods must change together.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class Coupon2 extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("amount")
    public long amount;

    @SerializedName("type")
    public String type;

    @SerializedName("discounts")
    public List<Coupon> discounts;

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel. newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<Coupon2> CREATOR = new Creator<Coupon2>() {
        @Override
        public Coupon2 createFromParcel(Parcel in) {
            return new Coupon2(in);
        }

        @Override
        public Coupon2[] newArray(int size) {
            return new Coupon2[size];
        }
    };

    protected Coupon2(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        amount = in.readLong();
        type = in.readString();
        // A null list written by writeTypedList comes back here as null, not as an empty list.
        discounts = in.createTypedArrayList(Coupon.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeLong(amount);
        dest.writeString(type);
        dest.writeTypedList(discounts);
    }
}
