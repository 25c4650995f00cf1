/*
 * Pairs the user's fitness plan and beauty quota under the JSON keys "fitness" and "beauty". It
 * parcels both by delegating to their own Parcelable code.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class Plans extends BaseModel implements Parcelable {

    @SerializedName("fitness")
    public FitnessPlan fitness;
    @SerializedName("beauty")
    public BeautyQuota beauty;

    /**
     * Reads fitness before beauty, matching writeToParcel; either may come back null if null was
     * written.
     */
    protected Plans(Parcel in) {
        fitness = in.readParcelable(FitnessPlan.class.getClassLoader());
        beauty = in.readParcelable(BeautyQuota.class.getClassLoader());
    }

    public static final Creator<Plans> CREATOR = new Creator<Plans>() {
        @Override
        public Plans createFromParcel(Parcel in) {
            return new Plans(in);
        }

        @Override
        public Plans[] newArray(int size) {
            return new Plans[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name, which readParcelable resolves with the
        // given class loader.
        dest.writeParcelable(fitness, flags);
        dest.writeParcelable(beauty, flags);
    }
}
