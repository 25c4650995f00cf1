/*
 * HomeFeed maps the home screen JSON into four article groups and a product type list. Only the
 * nested ArticleGroup is Parcelable. Its Parcel constructor and writeToParcel share one field
 * order.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class HomeFeed extends BaseModel {
    @SerializedName("announcements")
    @Expose
    public ArticleGroup announcements;

    @SerializedName("promotions")
    @Expose
    public ArticleGroup promotions;

    @SerializedName("partner_articles")
    @Expose
    public ArticleGroup partnerArticles;

    @SerializedName("blog_articles")
    @Expose
    public ArticleGroup blogArticles;

    /**
     * The initializer supplies ProductTypes.getTypes() as a default. It survives only when Gson
     * builds the object through the no-argument constructor and the JSON has no "products" key. A
     * "products" value in the JSON replaces it.
     */
    @SerializedName("products")
    @Expose
    public List<ProductTypes.ProductType> products = ProductTypes.getTypes();

    /**
     * This is the only getter. The other groups are read directly through their public fields.
     */
    public ArticleGroup getAnnouncements() {
        return announcements;
    }

    public static class ArticleGroup extends BaseModel implements Parcelable {
        @SerializedName("list")
        public List<MediaItem> articles;

        @SerializedName("slide")
        public List<MediaItem> slides;

        @SerializedName("article_type_id")
        public int articleTypeId;

        public static final Creator<ArticleGroup> CREATOR = new Creator<ArticleGroup>() {
            @Override
            public ArticleGroup createFromParcel(Parcel in) {
                return new ArticleGroup(in);
            }

            @Override
            public ArticleGroup[] newArray(int size) {
                return new ArticleGroup[size];
            }
        };

        protected ArticleGroup(Parcel in) {
            // The read order (articles, then slides, then the id) must mirror writeToParcel. Both
            // lists use MediaItem.CREATOR, so swapping these two lines would swap the lists
            // without any error.
            articles = in.createTypedArrayList(MediaItem.CREATOR);
            slides = in.createTypedArrayList(MediaItem.CREATOR);
            articleTypeId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(articles);
            dest.writeTypedList(slides);
            // Written last so that the two list lengths come first in the stream.
            dest.writeInt(articleTypeId);
        }
    }
}
