/*
 * Holds a category, filled by Gson from JSON and passed between screens as a Parcelable. id, name
 * and code are parceled as strings, then the translations as a typed list, in the same order on
 * both sides.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

/**
 * A category of a service type (fitness or beauty). code names its icon and colour resources
 * (see CategoryResources).
 */
public class ServiceType extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("code")
    public String code;

    @SerializedName("category_translations")
    public List<AmenityTranslation> categoryTranslations;

    public static final Creator<ServiceType> CREATOR = new Creator<ServiceType>() {
        @Override
        public ServiceType createFromParcel(Parcel in) {
            return new ServiceType(in);
        }

        @Override
        public ServiceType[] newArray(int size) {
            return new ServiceType[size];
        }
    };

    public ServiceType() {
    }

    protected ServiceType(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        // A null list written by writeTypedList comes back as null here rather than as an empty
        // list.
        categoryTranslations = in.createTypedArrayList(AmenityTranslation.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        // The list is written without per-element class names, so the constructor must read it
        // with AmenityTranslation.CREATOR.
        dest.writeTypedList(categoryTranslations);
    }
}
