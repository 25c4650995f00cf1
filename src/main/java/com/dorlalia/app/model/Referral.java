/*
 * Referral holds a user's referral code, the list of referred friends and the UserBrief of whoever
 * referred them. The nested ReferralEntry pairs each friend with a created_at string. Both classes
 * parcel their fields in matching order.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class Referral extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("code")
    public String code;

    @SerializedName("friends")
    public List<ReferralEntry> friends;

    @SerializedName("referred_by")
    public UserBrief referredBy;

    public static final Creator<Referral> CREATOR = new Creator<Referral>() {
        @Override
        public Referral createFromParcel(Parcel in) {
            return new Referral(in);
        }

        @Override
        public Referral[] newArray(int size) {
            return new Referral[size];
        }
    };

    protected Referral(Parcel in) {
        id = in.readString();
        code = in.readString();
        // Each entry is rebuilt through ReferralEntry.CREATOR. A null list written by
        // writeTypedList reads back as null.
        friends = in.createTypedArrayList(ReferralEntry.CREATOR);
        // readParcelable needs a class loader that can resolve UserBrief, because writeParcelable
        // stores the class name. A null referredBy round-trips as null.
        referredBy = in.readParcelable(UserBrief.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeTypedList(friends);
        // Passes the caller's flags through to the nested UserBrief write.
        dest.writeParcelable(referredBy, flags);
    }

    /**
     * ReferralEntry is one row of the friends list: a created_at string kept unparsed, plus the
     * friend's UserBrief.
     */
    public static class ReferralEntry extends BaseModel implements Parcelable {
        @SerializedName("created_at")
        public String createdAt;

        @SerializedName("user")
        public UserBrief user;

        public static final Creator<ReferralEntry> CREATOR = new Creator<ReferralEntry>() {
            @Override
            public ReferralEntry createFromParcel(Parcel in) {
                return new ReferralEntry(in);
            }

            @Override
            public ReferralEntry[] newArray(int size) {
                return new ReferralEntry[size];
            }
        };

        protected ReferralEntry(Parcel in) {
            createdAt = in.readString();
            // Same class loader rule as the outer referredBy: UserBrief must resolve through it.
            user = in.readParcelable(UserBrief.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(createdAt);
            dest.writeParcelable(user, flags);
        }
    }
}
