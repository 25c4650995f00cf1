/*
 * Holds a district, filled by Gson from JSON including its list of translations, and passed
 * between screens as a Parcelable. The nested translations go through AmenityTranslation.CREATOR,
 * so that class's own field order applies inside each element.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

/**
 * A district of the current city, used as a place filter. The filter adapter keys its checked
 * state by slug.
 */
public class District extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("slug")
    public String slug;

    @SerializedName("district_translations")
    public List<AmenityTranslation> translations;

    public static final Creator<District> CREATOR = new Creator<District>() {
        @Override
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };

    public District() {
    }

    protected District(Parcel in) {
        id = in.readString();
        name = in.readString();
        slug = in.readString();
        // createTypedArrayList pairs with writeTypedList below; a null list written there comes
        // back as null here.
        translations = in.createTypedArrayList(AmenityTranslation.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(slug);
        // Each element is written without its class name, which is why the read side must name
        // AmenityTranslation.CREATOR explicitly.
        dest.writeTypedList(translations);
    }
}
