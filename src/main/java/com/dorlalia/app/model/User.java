/*
 * Holds the user account, filled by Gson from JSON and passed between screens as a Parcelable,
 * with nested Avatar and UserSetting classes parceled the same way. The Parcel constructor and
 * writeToParcel walk fourteen fields in one fixed order. Nested objects go through writeParcelable
 * and readParcelable, which store the class name so the reader can find each CREATOR.
 * hasFacebookIdentity scans identities for the provider constant of Identity.
 */
package com.dorlalia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

import java.util.List;

/**
 * The signed-in user (or the local guest account). A new User starts with an empty city and
 * settings, which the guest setup fills in.
 */
public class User extends BaseModel implements Parcelable {
    /**
     * Kept as text; it is used as the path id of the user endpoints.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    /**
     * "male" or "female" (Gender.key).
     */
    @SerializedName("gender")
    public String gender;
    /**
     * ISO date text.
     */
    @SerializedName("birthday")
    public String birthday;
    /**
     * The default applies when Gson builds the object through the no-arg constructor and the JSON
     * has no "city" key; the Parcel constructor replaces it with whatever was written, which may
     * be null.
     */
    @SerializedName("city")
    public Region city = new Region();
    @SerializedName("avatar")
    public Avatar avatar;
    @SerializedName("avatar_image_url")
    public String avatarImageUrl;
    /**
     * Same as city: a default for a fresh User, overwritten by Gson when the key is present and by
     * the Parcel constructor.
     */
    @SerializedName("user_setting")
    public UserSetting userSetting = new UserSetting();
    @SerializedName("service_detail")
    public Plans serviceDetail;
    @SerializedName("user_credit")
    public UserCredit userCredit;
    /**
     * A primitive int, so it is parceled with writeInt and cannot be null; Gson leaves it at 0
     * when the key is missing.
     */
    @SerializedName("unread_messages_count")
    public int unreadMessagesCount;
    @SerializedName("identities")
    public List<Identity> identities;

    public User() {
    }

    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        gender = in.readString();
        birthday = in.readString();
        // Each readParcelable gets a class loader so the parceled class name can be resolved; a
        // null written by writeParcelable comes back as null.
        city = in.readParcelable(Region.class.getClassLoader());
        avatar = in.readParcelable(Avatar.class.getClassLoader());
        avatarImageUrl = in.readString();
        userSetting = in.readParcelable(UserSetting.class.getClassLoader());
        serviceDetail = in.readParcelable(Plans.class.getClassLoader());
        userCredit = in.readParcelable(UserCredit.class.getClassLoader());
        unreadMessagesCount = in.readInt();
        // Last on both sides; identities use the typed-list form and Identity.CREATOR rather than
        // writeParcelable.
        identities = in.createTypedArrayList(Identity.CREATOR);
    }

    /**
     * True when a Facebook account is linked to this user.
     */
    public boolean hasFacebookIdentity() {
        // A null list or null entries are skipped, and the constant is the receiver of equals, so
        // a null provider just fails to match.
        if (identities != null) {
            for (Identity identity : identities) {
                if (identity != null && Identity.FACEBOOK_PROVIDER.equals(identity.provider)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(birthday);
        // The flags are passed on so nested objects see the same write context.
        dest.writeParcelable(city, flags);
        dest.writeParcelable(avatar, flags);
        dest.writeString(avatarImageUrl);
        dest.writeParcelable(userSetting, flags);
        dest.writeParcelable(serviceDetail, flags);
        dest.writeParcelable(userCredit, flags);
        dest.writeInt(unreadMessagesCount);
        // Must stay the last write, since the constructor reads identities after
        // unreadMessagesCount.
        dest.writeTypedList(identities);
    }

    /**
     * The uploaded profile picture. A profile counts as complete only with a non-empty url.
     */
    public static class Avatar extends BaseModel implements Parcelable {
        @SerializedName("url")
        public String url;

        public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
            @Override
            public Avatar createFromParcel(Parcel in) {
                return new Avatar(in);
            }

            @Override
            public Avatar[] newArray(int size) {
                return new Avatar[size];
            }
        };

        public Avatar() {
        }

        /**
         * Reads the single url string in the position writeToParcel writes it.
         */
        protected Avatar(Parcel in) {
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

    /**
     * App language ("vi"/"en") and session reminders in minutes before the start. Sent as is by
     * ChangeUserSettingsRequest.
     */
    public static class UserSetting extends BaseModel implements Parcelable {
        @SerializedName("language")
        public String language;
        /**
         * Gson maps a JSON array of numbers to this int array; createIntArray below returns null
         * when a null array was written.
         */
        @SerializedName("notify_before")
        public int[] notifyBefore;

        public static final Creator<UserSetting> CREATOR = new Creator<UserSetting>() {
            @Override
            public UserSetting createFromParcel(Parcel in) {
                return new UserSetting(in);
            }

            @Override
            public UserSetting[] newArray(int size) {
                return new UserSetting[size];
            }
        };

        public UserSetting() {
        }

        /**
         * language first, then the minute array, matching writeToParcel.
         */
        protected UserSetting(Parcel in) {
            language = in.readString();
            notifyBefore = in.createIntArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(language);
            dest.writeIntArray(notifyBefore);
        }
    }
}
