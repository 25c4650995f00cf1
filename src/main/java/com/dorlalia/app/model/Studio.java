/*
 * Holds a studio's full profile as Gson reads it from JSON. It covers names, descriptions, address
 * and coordinates as strings, ratings, media, requirements, amenities, categories, quota limits,
 * and the owning brand as a Venue. As a Parcelable it writes all of these into a Parcel and reads
 * them back in the same order. Each typed list goes to its element type's CREATOR, and the brand
 * goes to Venue's class loader.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;
import com.dorlalia.app.model2.Venue;

import java.util.List;

public class Studio extends BaseModel implements Parcelable {

    @SerializedName("id")
    public String studioId;
    @SerializedName("name")
    public String name;
    @SerializedName("short_name")
    public String shortName;
    @SerializedName("description")
    public String description;
    @SerializedName("short_description")
    public String shortDescription;
    @SerializedName("short_address")
    public String shortAddress;
    @SerializedName("address")
    public String address;
    /**
     * Coordinates are strings, so any numeric use has to parse them first.
     */
    @SerializedName("longitude")
    public String longitude;
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("phone")
    public String phone;
    @SerializedName("is_favorited")
    public boolean favorited;
    @SerializedName("rating_score")
    public float ratingScore;
    /**
     * A JSON array of integers maps directly onto this int array; a null array parcels as null.
     */
    @SerializedName("rating_scores")
    public int[] ratingScores;
    @SerializedName("logo_link")
    public String logoLink;
    @SerializedName("image_link")
    public String imageLink;
    @SerializedName("session_count")
    public int sessionCount;
    @SerializedName("gallery_items")
    public List<StudioMedia> galleryItems;
    @SerializedName("requirements")
    public List<String> requirements;
    @SerializedName("pro_tips")
    public List<String> proTips;
    @SerializedName("navigation_tip")
    public String navigationTip;
    @SerializedName("status")
    public String status;
    @SerializedName("brand_id")
    public int brandId;
    @SerializedName("amenities")
    public List<Amenity> amenities;
    @SerializedName("show_up_policies")
    public List<String> showUpPolicies;
    @SerializedName("rule")
    public String rule;
    @SerializedName("categories")
    public List<ServiceType> categories;
    @SerializedName("limitation_payload")
    public List<Quota> limitationPayload;

    @SerializedName(value = "brand")
    public Venue brand;

    public Studio() {
    }

    /**
     * Twenty-eight fields come back in writeToParcel's order. Typed lists use each element type's
     * CREATOR and string lists use createStringArrayList. Any list or array written as null
     * returns as null rather than empty.
     */
    protected Studio(Parcel in) {
        studioId = in.readString();
        name = in.readString();
        shortName = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        shortAddress = in.readString();
        address = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        phone = in.readString();
        // favorited is stored as a byte and reads as true for any nonzero value.
        favorited = in.readByte() != 0;
        ratingScore = in.readFloat();
        ratingScores = in.createIntArray();
        logoLink = in.readString();
        imageLink = in.readString();
        sessionCount = in.readInt();
        // StudioMedia, Amenity, ServiceType and Quota must each expose a CREATOR for these typed
        // reads to compile.
        galleryItems = in.createTypedArrayList(StudioMedia.CREATOR);
        requirements = in.createStringArrayList();
        proTips = in.createStringArrayList();
        navigationTip = in.readString();
        status = in.readString();
        brandId = in.readInt();
        amenities = in.createTypedArrayList(Amenity.CREATOR);
        showUpPolicies = in.createStringArrayList();
        rule = in.readString();
        categories = in.createTypedArrayList(ServiceType.CREATOR);
        limitationPayload = in.createTypedArrayList(Quota.CREATOR);
        // The brand type lives in another package, so its class loader is passed explicitly to
        // resolve the class name that writeParcelable recorded.
        brand = in.readParcelable(Venue.class.getClassLoader());
    }

    public static final Creator<Studio> CREATOR = new Creator<Studio>() {
        @Override
        public Studio createFromParcel(Parcel in) {
            return new Studio(in);
        }

        @Override
        public Studio[] newArray(int size) {
            return new Studio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(studioId);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(shortAddress);
        dest.writeString(address);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(phone);
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeFloat(ratingScore);
        dest.writeIntArray(ratingScores);
        dest.writeString(logoLink);
        dest.writeString(imageLink);
        dest.writeInt(sessionCount);
        dest.writeTypedList(galleryItems);
        dest.writeStringList(requirements);
        dest.writeStringList(proTips);
        dest.writeString(navigationTip);
        dest.writeString(status);
        dest.writeInt(brandId);
        dest.writeTypedList(amenities);
        dest.writeStringList(showUpPolicies);
        dest.writeString(rule);
        dest.writeTypedList(categories);
        dest.writeTypedList(limitationPayload);
        // Written last, so the brand is the final item the constructor reads.
        dest.writeParcelable(brand, flags);
    }
}
