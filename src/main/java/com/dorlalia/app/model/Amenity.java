/*
 * Holds one amenity as Gson decodes it from JSON through the serialized names below, and lets it
 * travel between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. The nested translation list goes through
 * AmenityTranslation.CREATOR.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class Amenity extends BaseModel implements Parcelable {

    @SerializedName("id")
    public String amenityId;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("tooltips")
    public String tooltips;
    @SerializedName("price")
    public String price;
    @SerializedName("status")
    public String status;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("filterable")
    public boolean filterable;
    @SerializedName("parent_id")
    public long parentId;
    @SerializedName("amenity_translations")
    public List<AmenityTranslation> translations;

    public Amenity() {
    }

    /**
     * Reads back what writeToParcel wrote, field for field and in the same order. A new field has
     * to be added at the same position in both methods, or every later read picks up the wrong
     * bytes.
     */
    protected Amenity(Parcel in) {
        amenityId = in.readString();
        code = in.readString();
        name = in.readString();
        tooltips = in.readString();
        price = in.readString();
        status = in.readString();
        userId = in.readInt();
        // The boolean travels as one byte, so any nonzero byte reads as true.
        filterable = in.readByte() != 0;
        parentId = in.readLong();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        translations = in.createTypedArrayList(AmenityTranslation.CREATOR);
    }

    public static final Creator<Amenity> CREATOR = new Creator<Amenity>() {
        @Override
        public Amenity createFromParcel(Parcel in) {
            return new Amenity(in);
        }

        @Override
        public Amenity[] newArray(int size) {
            return new Amenity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amenityId);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(tooltips);
        dest.writeString(price);
        dest.writeString(status);
        dest.writeInt(userId);
        dest.writeByte((byte) (filterable ? 1 : 0));
        dest.writeLong(parentId);
        dest.writeTypedList(translations);
    }
}
