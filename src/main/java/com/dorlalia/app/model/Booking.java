/*
 * Describes one booking of a session, with its status, check-in and check-out times, prices and
 * flags, as Gson reads it from JSON, and lets it cross Android component boundaries as a
 * Parcelable. The nested Session, Review and PaymentTransaction objects are parceled through their
 * own writeToParcel and read back with their own class loaders. A Booking written into a Parcel
 * therefore carries everything reachable from it. Reading and writing follow one shared field
 * order.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class Booking extends BaseModel implements Parcelable {

    @SerializedName("id")
    public String bookingId;
    @SerializedName("status")
    public String status;
    @SerializedName("status_message")
    public String statusMessage;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("session_id")
    public int sessionId;
    @SerializedName("creator_id")
    public long creatorId;
    @SerializedName("is_sync")
    public boolean synced;
    @SerializedName("code")
    public String code;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("check_in_at")
    public String checkInAt;
    @SerializedName("check_out_at")
    public String checkOutAt;
    @SerializedName("cancellable")
    public boolean cancellable;
    @SerializedName("service_type_id")
    public int serviceTypeId;
    /**
     * The two amounts are doubles here, unlike the long price on Session.
     */
    @SerializedName("unit_price")
    public double unitPrice;
    @SerializedName("supplier_expense")
    public double supplierExpense;
    @SerializedName("expense_calculated")
    public boolean expenseCalculated;
    @SerializedName("lock_version")
    public boolean lockVersion;
    @SerializedName(value = "session")
    public Session session;
    @SerializedName(value = "review")
    public Review review;
    @SerializedName(value = "check_in_method")
    public String checkInMethod;
    @SerializedName("detail")
    public PaymentTransaction detail;

    public Booking() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Four booleans come back from single
     * bytes, and the three nested objects are rebuilt through their own class loaders, each null
     * if a null was written.
     */
    protected Booking(Parcel in) {
        bookingId = in.readString();
        status = in.readString();
        statusMessage = in.readString();
        userId = in.readInt();
        sessionId = in.readInt();
        creatorId = in.readLong();
        synced = in.readByte() != 0;
        code = in.readString();
        createdAt = in.readString();
        checkInAt = in.readString();
        checkOutAt = in.readString();
        cancellable = in.readByte() != 0;
        serviceTypeId = in.readInt();
        unitPrice = in.readDouble();
        supplierExpense = in.readDouble();
        expenseCalculated = in.readByte() != 0;
        lockVersion = in.readByte() != 0;
        // Session can itself hold a Booking, so this read recurses into whatever nested objects
        // were written.
        session = in.readParcelable(Session.class.getClassLoader());
        review = in.readParcelable(Review.class.getClassLoader());
        checkInMethod = in.readString();
        detail = in.readParcelable(PaymentTransaction.class.getClassLoader());
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookingId);
        dest.writeString(status);
        dest.writeString(statusMessage);
        dest.writeInt(userId);
        dest.writeInt(sessionId);
        dest.writeLong(creatorId);
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeString(code);
        dest.writeString(createdAt);
        dest.writeString(checkInAt);
        dest.writeString(checkOutAt);
        dest.writeByte((byte) (cancellable ? 1 : 0));
        dest.writeInt(serviceTypeId);
        dest.writeDouble(unitPrice);
        dest.writeDouble(supplierExpense);
        dest.writeByte((byte) (expenseCalculated ? 1 : 0));
        dest.writeByte((byte) (lockVersion ? 1 : 0));
        // Passing flags through lets each nested object see the same write flags as the outer
        // call.
        dest.writeParcelable(session, flags);
        dest.writeParcelable(review, flags);
        dest.writeString(checkInMethod);
        dest.writeParcelable(detail, flags);
    }
}
