/*
 * Stores session data and small app settings in one private SharedPreferences file through a
 * lazily created singleton. The signed-in user, the guest user and the identity record are saved
 * as Gson JSON strings and parsed back on read, while scalar settings are stored directly. Writes
 * use apply(), so they are committed in the background. The JSON getters return null rather than
 * throwing when data is absent or cannot be parsed.
 */
package com.dorlalia.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorlalia.app.model.User;
import com.dorlalia.app.model.base.AccountInfo;

public class AppPreferences {
    private static AppPreferences instance = null;

    /**
     * These strings are the stored keys; renaming one makes data saved under the old key
     * unreachable.
     */
    private static String keyUser = "USER";
    private static String keyLanguageCode = "LANGUAGE_CODE_WELCOME";
    private static String keyGuestUser = "USER_GUEST";
    private static String keyIdentityAuth = "IDENTITY_AUTH";
    private static String keyUpdateVersionTime = "LASTED_SHOW_UPDATE_VERSION_TIME";
    private static String keyUpdateVersionCode = "LASTED_SHOW_UPDATE_VERSION_CODE";
    public SharedPreferences preferences;

    /**
     * The file name is derived from the package name; for example, a package a.b gives
     * a.b_preferences.
     */
    private AppPreferences(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A null context is accepted only after the first successful call. The application context is
     * kept so the singleton does not hold on to a shorter-lived context.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new IllegalStateException(AppPreferences.class.getSimpleName()
                        + " is not initialized, call getInstance(Context) with a VALID Context first.");
            }
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public String getLanguageCode() {
        // Falls back to "vi" when no language has been saved.
        return preferences.getString(keyLanguageCode, "vi");
    }

    public void setUpdateVersionCode(long versionCode) {
        preferences.edit().putLong(keyUpdateVersionCode, versionCode).apply();
    }

    /**
     * Serialization errors are printed and swallowed, leaving the previously stored value in
     * place.
     */
    public void saveIdentityAuth(AccountInfo accountInfo) {
        try {
            String json = new Gson().toJson(accountInfo);
            preferences.edit().putString(keyIdentityAuth, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUser(User user) {
        try {
            String json = new Gson().toJson(user);
            preferences.edit().putString(keyUser, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLanguageCode(String languageCode) {
        preferences.edit().putString(keyLanguageCode, languageCode).apply();
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be mapped to AccountInfo.
     */
    public AccountInfo getIdentityAuth() {
        AccountInfo identity = null;
        try {
            String json = preferences.getString(keyIdentityAuth, null);
            if (json != null) {
                identity = new Gson().fromJson(json, AccountInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return identity;
    }

    /**
     * Kept under a separate key from saveUser, so a guest record and a signed-in record can
     * coexist.
     */
    public void saveGuestUser(User user) {
        try {
            String json = new Gson().toJson(user);
            preferences.edit().putString(keyGuestUser, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User getUser() {
        User user = null;
        try {
            String json = preferences.getString(keyUser, null);
            if (json != null) {
                user = new Gson().fromJson(json, User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public User getGuestUser() {
        User user = null;
        try {
            String json = preferences.getString(keyGuestUser, null);
            if (json != null) {
                user = new Gson().fromJson(json, User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Zero means markUpdateVersionTime has never run; otherwise the value is epoch milliseconds
     * from System.currentTimeMillis.
     */
    public long getUpdateVersionTime() {
        return preferences.getLong(keyUpdateVersionTime, 0);
    }

    public void markUpdateVersionTime() {
        preferences.edit().putLong(keyUpdateVersionTime, System.currentTimeMillis()).apply();
    }

    public long getUpdateVersionCode() {
        return preferences.getLong(keyUpdateVersionCode, 0);
    }
}
