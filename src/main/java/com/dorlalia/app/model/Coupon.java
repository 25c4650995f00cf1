/*
 * Holds one discount, filled by Gson from JSON and carried between screens as a Parcelable; the
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * One per-plan discount of a promotion (Coupon2.discounts).
 */
public class Coupon extends BaseModel implements Parcelable {
    @SerializedName("code")
    public String code;

    /**
     * The id of the membership this discount applies to; BuyMembershipActivity matches it
     * against Membership.id.
     */
    @SerializedName("membership_id")
    public String membershipId;

    /**
     * Kept as a long, so it is written and read with writeLong and readLong rather than as text
     * like the other fields.
     */
    @SerializedName("amount")
    public long amount;

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public Coupon() {
    }

    /**
     * Reads code, membership id and amount in the order writeToParcel writes them.
     */
    protected Coupon(Parcel in) {
        code = in.readString();
        membershipId = in.readString();
        amount = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(membershipId);
        dest.writeLong(amount);
    }
}
