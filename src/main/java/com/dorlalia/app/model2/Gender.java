/*
 * Defines the two fixed gender options as Parcelables, each with an id, a string resource for its
 * label and a key. MALE and FEMALE are shared instances gathered in VALUES. Instances rebuilt from
 * a parcel are new objects.
 */
package com.dorlalia.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorlalia.app.R;
import com.dorlalia.app.model.base.BaseModel;

import java.util.Arrays;
import java.util.List;

public class Gender extends BaseModel implements Parcelable {

    public int id;
    public int labelRes;
    public String key;

    public Gender(int id, int labelRes, String key) {
        this.id = id;
        this.labelRes = labelRes;
        this.key = key;
    }

    public static final Gender MALE = new Gender(1, R.string.gender_male, "male");
    public static final Gender FEMALE = new Gender(2, R.string.gender_female, "female");
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws.
     */
    public static final List<Gender> VALUES = Arrays.asList(MALE, FEMALE);

    /**
     * This creates a fresh object, so an unparceled value is never == MALE or FEMALE; compare id
     * or key instead.
     */
    protected Gender(Parcel in) {
        id = in.readInt();
        labelRes = in.readInt();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(labelRes);
        dest.writeString(key);
    }

    public static final Creator<Gender> CREATOR = new Creator<Gender>() {
        @Override
        public Gender createFromParcel(Parcel in) {
            return new Gender(in);
        }

        @Override
        public Gender[] newArray(int size) {
            return new Gender[size];
        }
    };

}
