/*
 * Subscription holds a subscription's id, name, package name, package type and status from JSON,
 * plus a nested Plans object stored in the field serviceDetail. It passes through a Parcel with
 * the five strings first and the nested Plans last.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

public class Subscription extends BaseModel implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("package_type")
    public String packageType;

    @SerializedName("status")
    public String status;

    /**
     * The JSON key is "service_detail", but the value is deserialized as Plans, not as
     * ServiceDetail.
     */
    @SerializedName("service_detail")
    public Plans serviceDetail;

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    protected Subscription(Parcel in) {
        id = in.readString();
        name = in.readString();
        packageName = in.readString();
        packageType = in.readString();
        status = in.readString();
        // The Plans class loader lets readParcelable resolve the class name that writeParcelable
        // stored. A null serviceDetail reads back as null.
        serviceDetail = in.readParcelable(Plans.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(packageType);
        dest.writeString(status);
        // The flags are forwarded so that Plans is written under the same conditions as this
        // object.
        dest.writeParcelable(serviceDetail, flags);
    }
}
