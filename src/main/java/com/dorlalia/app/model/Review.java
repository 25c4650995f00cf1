/*
 * Represents one user review with its rating, text, image URLs, author and reviewed session. It is
 * decoded from JSON by Gson and moved between components as a Parcelable. Local image files sit
 * beside the parceled data and are lost when a Review crosses a Parcel.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.io.File;
import java.util.List;

public class Review extends BaseModel implements Parcelable {

    @SerializedName("id")
    public String reviewId;
    @SerializedName("rating")
    public int rating;
    @SerializedName("content")
    public String content;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("status")
    public String status;
    @SerializedName("images_urls")
    public List<String> imageUrls;
    @SerializedName("user")
    public User user;
    @SerializedName("session")
    public Session session;
    @SerializedName("favorites_count")
    public String favoritesCount;
    @SerializedName("is_favorited")
    public boolean favorited;
    @SerializedName("isIncognito")
    public boolean incognito;
    /**
     * Has no serialized name, so Gson matches it by its Java field name unless a naming policy
     * changes that. It is still parceled.
     */
    public boolean flagged;

    // local image files, not written to the parcel
    public List<File> imageFiles;

    public Review() {
    }

    /**
     * Reads in writeToParcel's order. imageFiles is not read, so it stays null on the receiving
     * side.
     */
    protected Review(Parcel in) {
        reviewId = in.readString();
        rating = in.readInt();
        content = in.readString();
        createdAt = in.readString();
        status = in.readString();
        // A null list written by writeStringList reads back as null.
        imageUrls = in.createStringArrayList();
        user = in.readParcelable(User.class.getClassLoader());
        session = in.readParcelable(Session.class.getClassLoader());
        favoritesCount = in.readString();
        // The last three bytes are favorited, incognito and flagged, in that order.
        favorited = in.readByte() != 0;
        incognito = in.readByte() != 0;
        flagged = in.readByte() != 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reviewId);
        dest.writeInt(rating);
        dest.writeString(content);
        dest.writeString(createdAt);
        dest.writeString(status);
        dest.writeStringList(imageUrls);
        // User and Session are parceled in full through their own writeToParcel.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(session, flags);
        dest.writeString(favoritesCount);
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeByte((byte) (incognito ? 1 : 0));
        dest.writeByte((byte) (flagged ? 1 : 0));
    }
}
