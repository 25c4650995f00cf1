/*
 * Holds a city, filled by Gson from JSON and moved as a Parcelable; User parcels its city through
 * this class's CREATOR via readParcelable. The id, name and translation list are parceled in that
 * order on both sides.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

/**
 * A city. Also the type of User.city.
 */
public class Region extends BaseModel implements Parcelable {
    /**
     * Kept as text; callers compare it as a string and parse it with Integer.parseInt.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("city_translations")
    public List<AmenityTranslation> cityTranslations;

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    public Region() {
    }

    protected Region(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Null stays null across the parcel because createTypedArrayList mirrors the null marker
        // that writeTypedList writes.
        cityTranslations = in.createTypedArrayList(AmenityTranslation.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Elements go out without class names, so the read side must name
        // AmenityTranslation.CREATOR.
        dest.writeTypedList(cityTranslations);
    }
}
