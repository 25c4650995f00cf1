package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * The short form of another user, as shown in referral lists.
 */
public class UserBrief extends BaseModel implements Parcelable {
    @SerializedName("name")
    public String name;

    /**
     * The avatar image URL; the referral list loads it as the friend's picture.
     */
    @SerializedName("avatar_image_url")
    public String uuid;

    public static final Creator<UserBrief> CREATOR = new Creator<UserBrief>() {
        @Override
        public UserBrief createFromParcel(Parcel in) {
            return new UserBrief(in);
        }

        @Override
        public UserBrief[] newArray(int size) {
            return new UserBrief[size];
        }
    };

    public UserBrief() {
    }

    protected UserBrief(Parcel in) {
        name = in.readString();
        uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uuid);
    }
}
