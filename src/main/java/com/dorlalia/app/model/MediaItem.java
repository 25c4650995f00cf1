/*
 * Holds an article, filled by Gson from JSON and moved between screens as a Parcelable. Five
 * string fields and a string list are parceled in declaration order; the constructor and
 * writeToParcel must keep that order in step, or the values would land in the wrong fields.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

/**
 * An article (announcement, promotion, partner or blog post) opened as a web page at url.
 */
public class MediaItem extends BaseModel implements Parcelable {
    /**
     * The format value of a video article.
     */
    public static final String TYPE_VIDEO = "video";

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("format")
    public String format;

    /**
     * A list of plain strings, so it uses createStringArrayList and writeStringList rather than a
     * CREATOR.
     */
    @SerializedName("tags")
    public List<String> tags;

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        format = in.readString();
        // A tags list written as null is read back as null, not as an empty list.
        tags = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(format);
        dest.writeStringList(tags);
    }
}
