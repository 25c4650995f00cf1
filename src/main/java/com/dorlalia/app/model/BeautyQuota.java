/*
 * Carries a beauty quota record between Gson-decoded JSON and a Parcel: its count, its status, and
 * its expiry and reset timestamps kept as raw strings.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class BeautyQuota extends BaseModel implements Parcelable {

    @SerializedName("expiration_at")
    public String expiresAt;
    @SerializedName("quota")
    public int quota;
    @SerializedName("status")
    public String status;
    /**
     * This JSON key is camel case, unlike the snake case used for the other keys.
     */
    @SerializedName("resetAt")
    public String resetAt;

    /**
     * This is the class's only constructor, so there is no no-argument one. The read order must
     * match writeToParcel.
     */
    protected BeautyQuota(Parcel in) {
        expiresAt = in.readString();
        quota = in.readInt();
        status = in.readString();
        resetAt = in.readString();
    }

    public static final Creator<BeautyQuota> CREATOR = new Creator<BeautyQuota>() {
        @Override
        public BeautyQuota createFromParcel(Parcel in) {
            return new BeautyQuota(in);
        }

        @Override
        public BeautyQuota[] newArray(int size) {
            return new BeautyQuota[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expiresAt);
        dest.writeInt(quota);
        dest.writeString(status);
        dest.writeString(resetAt);
    }
}
