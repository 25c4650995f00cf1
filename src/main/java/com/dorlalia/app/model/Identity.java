/*
 * Holds one linked sign-in provider, filled by Gson from the "provider" key and parceled as a
 * single string.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A sign-in identity linked to a user: "dorlalia_phone", "dorlalia_email" or "facebook.com".
 */
public class Identity extends BaseModel implements Parcelable {
    /**
     * User.hasFacebookIdentity compares provider against this value with equals, so the match is
     * exact and case-sensitive.
     */
    public static final String FACEBOOK_PROVIDER = "facebook.com";

    @SerializedName("provider")
    public String provider;

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity(in);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };

    public Identity() {
    }

    /**
     * The only parceled field; it must stay paired with the single writeString in writeToParcel.
     */
    protected Identity(Parcel in) {
        provider = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
    }
}
