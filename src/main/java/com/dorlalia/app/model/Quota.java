/*
 * Quota holds a remaining count, a total quota and a type string from JSON, and travels as a
 * Parcelable. The explicit no-argument constructor lets callers create an empty instance. Without
 * it, the protected Parcel constructor would be the only one available.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class Quota extends BaseModel implements Parcelable {
    @SerializedName("remaining")
    public int remaining;

    @SerializedName("quota")
    public int quota;

    @SerializedName("type")
    public String type;

    public static final Creator<Quota> CREATOR = new Creator<Quota>() {
        @Override
        public Quota createFromParcel(Parcel in) {
            return new Quota(in);
        }

        @Override
        public Quota[] newArray(int size) {
            return new Quota[size];
        }
    };

    public Quota() {

    }

    /**
     * The two ints are read as remaining, then quota. Both are ints, so reversing the order here
     * or in writeToParcel would silently swap their values.
     */
    protected Quota(Parcel in) {
        remaining = in.readInt();
        quota = in.readInt();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(remaining);
        dest.writeInt(quota);
        dest.writeString(type);
    }
}
