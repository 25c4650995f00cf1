/*
 * Holds a plan, filled by Gson from JSON and carried between screens as a Parcelable. Parceling
 * covers seven strings in declaration order, finalPrice included, so the constructor and
 * writeToParcel must stay in step.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A membership plan on sale. Prices are number strings and are parsed with Double.parseDouble.
 */
public class Membership extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    /**
     * A null or non-numeric value here makes Double.parseDouble throw.
     */
    @SerializedName("price")
    public String price;

    @SerializedName("original_price")
    public String originalPrice;

    /**
     * Not from the JSON: the price after a promotion, set by BuyMembershipActivity.
     */
    public transient String finalPrice;

    @SerializedName("image_url")
    public String imageUrl;

    public static final Creator<Membership> CREATOR = new Creator<Membership>() {
        @Override
        public Membership createFromParcel(Parcel in) {
            return new Membership(in);
        }

        @Override
        public Membership[] newArray(int size) {
            return new Membership[size];
        }
    };

    public Membership() {
    }

    protected Membership(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        price = in.readString();
        originalPrice = in.readString();
        // finalPrice is transient, so Gson neither reads nor writes it, yet it is still parceled
        // here; a price set before passing the plan to another screen survives the trip.
        finalPrice = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(originalPrice);
        // Must sit at the same position as the readString for finalPrice in the constructor, sixth
        // of seven.
        dest.writeString(finalPrice);
        dest.writeString(imageUrl);
    }
}
