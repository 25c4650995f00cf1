/*
 * Holds the fitness subscription state Gson reads from JSON and moves it through Parcels: type,
 * status, quota, balance, remaining days, and dates kept as strings. isPagoSubscription compares
 * the type with PAGO_TYPE. The Parcel constructor and writeToParcel share one field order.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class FitnessPlan extends BaseModel implements Parcelable {

    /**
     * These are known values of subscriptionType; the shown code compares only against PAGO_TYPE.
     */
    public static String UNLIMITED_TYPE = "unlimited";
    public static String PAGO_TYPE = "pago";

    @SerializedName("expiration_at")
    public String expiresAt;
    @SerializedName("quota")
    public int quota;
    @SerializedName("subscription_type")
    public String subscriptionType;
    @SerializedName("status")
    public String status;
    @SerializedName("resume_at")
    public String resumeAt;
    @SerializedName("balance")
    public long balance;
    @SerializedName("remaining_days")
    public int remainingDays;
    @SerializedName("converted_pago")
    public long convertedPago;

    /**
     * This is the only constructor, so there is no no-argument one. Fields are read in the order
     * writeToParcel writes them.
     */
    protected FitnessPlan(Parcel in) {
        expiresAt = in.readString();
        quota = in.readInt();
        subscriptionType = in.readString();
        status = in.readString();
        resumeAt = in.readString();
        balance = in.readLong();
        remainingDays = in.readInt();
        convertedPago = in.readLong();
    }

    /**
     * Calls equals on the constant, so a null subscriptionType gives false rather than throwing.
     * The match is case sensitive, so "Pago" also gives false.
     */
    public boolean isPagoSubscription() {
        return PAGO_TYPE.equals(subscriptionType);
    }

    public static final Creator<FitnessPlan> CREATOR = new Creator<FitnessPlan>() {
        @Override
        public FitnessPlan createFromParcel(Parcel in) {
            return new FitnessPlan(in);
        }

        @Override
        public FitnessPlan[] newArray(int size) {
            return new FitnessPlan[size];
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
        dest.writeString(subscriptionType);
        dest.writeString(status);
        dest.writeString(resumeAt);
        dest.writeLong(balance);
        dest.writeInt(remainingDays);
        dest.writeLong(convertedPago);
    }
}
