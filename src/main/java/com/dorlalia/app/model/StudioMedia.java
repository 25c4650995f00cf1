/*
 * Holds one image URL, filled by Gson from the "url" key and carried as a Parcelable whose only
 * parceled value is that string.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * One gallery image of a studio or a course.
 */
public class StudioMedia extends BaseModel implements Parcelable {
    @SerializedName("url")
    public String url;

    public static final Creator<StudioMedia> CREATOR = new Creator<StudioMedia>() {
        @Override
        public StudioMedia createFromParcel(Parcel in) {
            return new StudioMedia(in);
        }

        @Override
        public StudioMedia[] newArray(int size) {
            return new StudioMedia[size];
        }
    };

    public StudioMedia() {
    }

    /**
     * Pairs with the single writeString in writeToParcel; a field added to the class needs a
     * matching read here and write below, in the same place.
     */
    protected StudioMedia(Parcel in) {
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
