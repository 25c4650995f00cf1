package com.dorlalia.app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address check passed to the OTP screen under CHECK_AUTH_MODEL when the address already
 * belongs to another account. It carries no fields of its own; only its presence is read.
 */
public class LoginChecker implements Parcelable {

    public static final Creator<LoginChecker> CREATOR = new Creator<LoginChecker>() {
        @Override
        public LoginChecker createFromParcel(Parcel in) {
            return new LoginChecker(in);
        }

        @Override
        public LoginChecker[] newArray(int size) {
            return new LoginChecker[size];
        }
    };

    public LoginChecker() {
    }

    protected LoginChecker(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
