/*
 * Groups amenities under an indexed, titled heading and lets the group pass between components as
 * a Parcelable. The public constructor fills the fields directly, while the Parcel constructor and
 * writeToParcel must handle index, title and items in the same order.
 */
package com.dorlalia.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

public class Section extends BaseModel implements Parcelable {

    public int index;
    public String title;
    public List<Amenity> items;

    public Section(int index, String title, List<Amenity> items) {
        this.index = index;
        this.title = title;
        this.items = items;
    }

    protected Section(Parcel in) {
        index = in.readInt();
        title = in.readString();
        // Items are rebuilt through Amenity.CREATOR, so every element written must be an Amenity.
        items = in.createTypedArrayList(Amenity.CREATOR);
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

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

}
