/*
 * Holds four credit amounts that Gson fills from the JSON key on each field and that pass between
 * Android components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor,
 * which reads the fields back in the same order writeToParcel writes them.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A user's credit. The profile shows total - used; payment may apply outstandingBalance -
 * transferringAmount.
 */
public class UserCredit extends BaseModel implements Parcelable {
    @SerializedName("total")
    public long total;

    @SerializedName("used")
    public long used;

    @SerializedName("outstanding_balance")
    public long outstandingBalance;

    @SerializedName("transferring_amount")
    public long transferringAmount;

    public static final Creator<UserCredit> CREATOR = new Creator<UserCredit>() {
        @Override
        public UserCredit createFromParcel(Parcel in) {
            return new UserCredit(in);
        }

        @Override
        public UserCredit[] newArray(int size) {
            return new UserCredit[size];
        }
    };

    public UserCredit() {
    }

    /**
     * The reads must follow writeToParcel's order exactly: total, used, outstandingBalance,
     * transferringAmount. All four are longs, so swapping two reads would not fail; it would
     * quietly exchange their amounts.
     */
    protected UserCredit(Parcel in) {
        total = in.readLong();
        used = in.readLong();
        outstandingBalance = in.readLong();
        transferringAmount = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeLong(used);
        dest.writeLong(outstandingBalance);
        dest.writeLong(transferringAmount);
    }
}
