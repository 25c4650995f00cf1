/*
 * ServiceDetail holds the full JSON description of a service: ratings, image links, several string
 * lists, typed lists of StudioMedia, ServiceType and Amenity, plus type id and pago_price. It
 * moves between screens as a Parcelable. Its twenty-three fields are written and read in one fixed
 * order, so any added field needs a matching line in both methods at the same position.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class ServiceDetail extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("code")
    public String code;

    @SerializedName("rating_score")
    public float ratingScore;

    /**
     * This is a raw int array, separate from the float ratingScore. The shown code never checks
     * its length.
     */
    @SerializedName("rating_scores")
    public int[] ratingScores;

    @SerializedName("logo_link")
    public String logoLink;

    @SerializedName("image_link")
    public String imageLink;

    @SerializedName("total_sessions")
    public int totalSessions;

    @SerializedName("gallery_items")
    public List<StudioMedia> galleryItems;

    @SerializedName("requirements")
    public List<String> requirements;

    @SerializedName("pro_tips")
    public List<String> proTips;

    @SerializedName("navigation_tip")
    public String navigationTip;

    @SerializedName("show_up_policies")
    public List<String> showUpPolicies;

    @SerializedName("rule")
    public String rule;

    @SerializedName("processes")
    public List<String> processes;

    @SerializedName("cosmetics")
    public List<String> cosmetics;

    @SerializedName("categories")
    public List<ServiceType> categories;

    @SerializedName("amenities")
    public List<Amenity> amenities;

    @SerializedName("description")
    public String description;

    @SerializedName("level")
    public String level;

    @SerializedName("serve_for_gender")
    public String serveForGender;

    @SerializedName("service_type_id")
    public int serviceTypeId;

    @SerializedName("pago_price")
    public long pagoPrice;

    public static final Creator<ServiceDetail> CREATOR = new Creator<ServiceDetail>() {
        @Override
        public ServiceDetail createFromParcel(Parcel in) {
            return new ServiceDetail(in);
        }

        @Override
        public ServiceDetail[] newArray(int size) {
            return new ServiceDetail[size];
        }
    };

    /**
     * This no-argument constructor lets callers create an empty instance. Without it, the
     * protected Parcel constructor would be the only one available.
     */
    public ServiceDetail() {

    }

    protected ServiceDetail(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        ratingScore = in.readFloat();
        // createIntArray reads the length prefix that writeIntArray stored, so a null array
        // written there reads back as null.
        ratingScores = in.createIntArray();
        logoLink = in.readString();
        imageLink = in.readString();
        totalSessions = in.readInt();
        galleryItems = in.createTypedArrayList(StudioMedia.CREATOR);
        // The five string lists use createStringArrayList, and each must stay at the same position
        // as its writeStringList. Because they share one type, a reordering would not fail. It
        // would only put, for example, proTips text into requirements.
        requirements = in.createStringArrayList();
        proTips = in.createStringArrayList();
        navigationTip = in.readString();
        showUpPolicies = in.createStringArrayList();
        rule = in.readString();
        processes = in.createStringArrayList();
        cosmetics = in.createStringArrayList();
        // categories and amenities need their own CREATORs. Reading them in the wrong order would
        // make one CREATOR consume the other's data and break the rest of the stream.
        categories = in.createTypedArrayList(ServiceType.CREATOR);
        amenities = in.createTypedArrayList(Amenity.CREATOR);
        description = in.readString();
        level = in.readString();
        serveForGender = in.readString();
        serviceTypeId = in.readInt();
        // pagoPrice is read as a long, matching writeLong, and comes last.
        pagoPrice = in.readLong();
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
        // The float is written as is, so ratingScore round-trips exactly.
        dest.writeFloat(ratingScore);
        dest.writeIntArray(ratingScores);
        dest.writeString(logoLink);
        dest.writeString(imageLink);
        dest.writeInt(totalSessions);
        dest.writeTypedList(galleryItems);
        dest.writeStringList(requirements);
        dest.writeStringList(proTips);
        dest.writeString(navigationTip);
        dest.writeStringList(showUpPolicies);
        dest.writeString(rule);
        dest.writeStringList(processes);
        dest.writeStringList(cosmetics);
        dest.writeTypedList(categories);
        dest.writeTypedList(amenities);
        dest.writeString(description);
        dest.writeString(level);
        dest.writeString(serveForGender);
        dest.writeInt(serviceTypeId);
        // This must remain the final write, because the constructor reads pagoPrice last.
        dest.writeLong(pagoPrice);
    }
}
