/*
 * TokenInfo holds a token string, an address and an expiration_at value from JSON, all kept as
 * plain strings, and passes them through a Parcel in a fixed order. Nothing here parses
 * expirationAt, so callers must interpret it themselves.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class TokenInfo extends BaseModel implements Parcelable {
    @SerializedName("address")
    public String address;

    @SerializedName("expiration_at")
    public String expirationAt;

    @SerializedName("token")
    public String token;

    public static final Creator<TokenInfo> CREATOR = new Creator<TokenInfo>() {
        @Override
        public TokenInfo createFromParcel(Parcel in) {
            return new TokenInfo(in);
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
    };

    protected TokenInfo(Parcel in) {
        // All three fields are strings, so a mismatch between this order and writeToParcel would
        // swap values without any error.
        address = in.readString();
        expirationAt = in.readString();
        token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(expirationAt);
        dest.writeString(token);
    }
}
