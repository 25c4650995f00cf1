/*
 * Holds one name and its locale. Gson fills both fields from the "name" and "locale" keys, and
 * Parcel writes and reads them in a fixed order.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A localised name. Also the element of the city, district and category translation lists.
 */
public class AmenityTranslation extends BaseModel implements Parcelable {
    @SerializedName("name")
    public String name;

    @SerializedName("locale")
    public String locale;

    public static final Creator<AmenityTranslation> CREATOR = new Creator<AmenityTranslation>() {
        @Override
        public AmenityTranslation createFromParcel(Parcel in) {
            return new AmenityTranslation(in);
        }

        @Override
        public AmenityTranslation[] newArray(int size) {
            return new AmenityTranslation[size];
        }
    };

    public AmenityTranslation() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then locale; changing one side
     * without the other would swap the two values.
     */
    protected AmenityTranslation(Parcel in) {
        name = in.readString();
        locale = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(locale);
    }
}
