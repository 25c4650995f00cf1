/*
 * Supplies the region list and the user's city code. Regions come from a static memory entry, then
 * from JSON in SharedPreferences, and otherwise from the API. An entry is reused while it is under
 * 30 days old and in the current language. Only non-empty responses are cached, so a failed
 * request does not overwrite stored data.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.model.Region;
import com.dorlalia.app.model.User;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.TimeUtils;
import app.http.ResponseCallback;

import org.joda.time.DateTime;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CityCache {
    private static int maxAgeDays = 30;
    private static String cacheKey = "CITY_MEMORY";
    /**
     * This is set only after a successful fetch. Entries read from preferences are checked but not
     * kept here.
     */
    private static CityCacheEntry cache;

    private static SharedPreferences getPrefs() {
        return AppPreferences.getInstance(MyApplication.getInstance()).preferences;
    }

    /**
     * Prefers the current user's city, then the account's city. Any exception while reading them
     * is ignored, and a missing city yields the fallback code "1".
     */
    public static String getCityCode() {
        String code = null;
        try {
            User user = UserSession.getCurrentUser();
            User account = UserSession.getAccount();
            if (user != null && user.city != null) {
                code = user.city.id;
            } else if (account != null && account.city != null) {
                code = account.city.id;
            }
        } catch (Exception e) {
        }
        if (code == null) {
            code = "1";
        }
        return code;
    }

    private static class CityCacheEntry {
        @SerializedName("update_at")
        public long updatedAt;
        @SerializedName("locale")
        public String locale;
        @SerializedName("data")
        public List<Region> data;

        public CityCacheEntry(long updatedAt, String locale, List<Region> data) {
            this.updatedAt = updatedAt;
            this.locale = locale;
            this.data = data;
        }
    }

    private static void writeCache(CityCacheEntry cacheEntry) {
        try {
            Gson gson = new Gson();
            String value = gson.toJson(cacheEntry);
            getPrefs().edit().putString(cacheKey, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static CityCacheEntry readCache() {
        CityCacheEntry output = null;
        try {
            String value = getPrefs().getString(cacheKey, null);
            if (value != null) {
                Gson gson = new Gson();
                output = gson.fromJson(value, CityCacheEntry.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * This check does not look at the data for emptiness, since onCitiesLoaded writes only
     * non-empty lists. An exception, such as a null locale in a stored entry, is swallowed and
     * leaves the entry counted as fresh.
     */
    private static boolean isCacheFresh(CityCacheEntry entry) {
        boolean isAvailable = true;
        if (entry == null) {
            isAvailable = false;
        } else {
            try {
                // Kiem tra xem thoi gian cap nhat lan cuoi (long) co con hop le khong
                long days = TimeUtils.convertTime(entry.updatedAt, new Date().getTime(), TimeUnit.DAYS);
                // For example, an entry that TimeUtils.convertTime counts as 30 or more whole days
                // old is stale, while one counted as 29 days old is kept.
                if (days >= CityCache.maxAgeDays) {
                    isAvailable = false;
                } else if (!entry.locale.equalsIgnoreCase(LanguageHelper.getLanguageCode())) {
                    isAvailable = false;
                }
            } catch (Exception ex) {
            }
        }
        return isAvailable;
    }

    public static void getCities(ResponseCallback<List<Region>> callback) {
        Context context = MyApplication.getInstance();
        CityCacheEntry entry = cache;
        boolean isAvailable = isCacheFresh(entry);
        if (!isAvailable) {
            entry = readCache();
            isAvailable = isCacheFresh(entry);
        }
        if (!isAvailable) {
            String locale = LanguageHelper.getLanguageCode();
            // A null callback, as AppInitializer passes, still triggers the fetch, so the response
            // gets cached.
            ApiRequests.fetchCities(context, locale, (data, err) -> onCitiesLoaded(callback, data, err));
            return;
        } else if (callback != null) {
            callback.onResponse(entry.data, null);
        }
    }

    private static void onCitiesLoaded(ResponseCallback<List<Region>> callback, List<Region> data, String err) {
        if (callback != null) {
            callback.onResponse(data, err);
        }
        if (ListUtils.isNotEmpty(data)) {
            // The saved locale is the language code at the moment the response is handled, not the
            // one sent with the request, and the timestamp is in epoch milliseconds from Joda
            // DateTime.
            cache = new CityCacheEntry(DateTime.now().getMillis(), LanguageHelper.getLanguageCode(), data);
            writeCache(cache);
        }
    }

}
