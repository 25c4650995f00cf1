/*
 * PaymentTransaction holds a payment record from JSON (id, pago_price, transaction type and
 * transaction id) and passes it through a Parcel. The constructor reads the same four fields in
 * the same order writeToParcel writes them.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class PaymentTransaction extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("pago_price")
    public long pagoPrice;

    @SerializedName("tx_type")
    public String txType;

    @SerializedName("tx_id")
    public String txId;

    public static final Creator<PaymentTransaction> CREATOR = new Creator<PaymentTransaction>() {
        @Override
        public PaymentTransaction createFromParcel(Parcel in) {
            return new PaymentTransaction(in);
        }

        @Override
        public PaymentTransaction[] newArray(int size) {
            return new PaymentTransaction[size];
        }
    };

    protected PaymentTransaction(Parcel in) {
        id = in.readString();
        // pagoPrice is a long both here and in writeToParcel. Writing it as an int on one side
        // would shift every later field.
        pagoPrice = in.readLong();
        txType = in.readString();
        txId = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(pagoPrice);
        dest.writeString(txType);
        dest.writeString(txId);
    }
}
