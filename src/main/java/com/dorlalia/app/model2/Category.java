/*
 * Groups service types under an indexed, titled heading and lets the group pass between components
 * as a Parcelable. The public constructor fills the fields directly, while the Parcel constructor
 * and writeToParcel must handle index, title and items in the same order.
 */
package com.dorlalia.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class Category extends BaseModel implements Parcelable {

    public int index;
    public String title;
    public List<ServiceType> items;

    public Category(int index, String title, List<ServiceType> items) {
        this.index = index;
        this.title = title;
        this.items = items;
    }

    protected Category(Parcel in) {
        index = in.readInt();
        title = in.readString();
        // Items are rebuilt through ServiceType.CREATOR, so every element written must be a
        // ServiceType.
        items = in.createTypedArrayList(ServiceType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(title);
        dest.writeTypedList(items);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }
        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
