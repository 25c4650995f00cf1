/*
 * Keeps the district list for the current city and language so it is fetched from the server at
 * most about once per 30 days for each city and language. load tries the in-memory entry first,
 * then the JSON copy in shared preferences, and only then requests the list, and each level is
 * used only if isCacheValid accepts it. A fetched non-empty list is wrapped with its fetch time,
 * language and city, stored in the static field and written back to preferences.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.model.District;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.TimeUtils;

import app.http.ResponseCallback;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DistrictCache {
    private static String MEMORY_KEY = "DISTRICT_MEMORY";
    private static int CACHE_DAYS = 30;

    /**
     * In-memory entry shared by all callers; it is assigned only after a successful fetch and not
     * from readCache.
     */
    private static DistrictCacheEntry cache;

    /**
     * Delivers the list through handler, which may be null. On a cache hit it is called right away
     * with a null error; otherwise it is called from the request's callback.
     */
    public static void load(Context context, final ResponseCallback<List<District>> handler) {
        DistrictCacheEntry entry = cache;

        boolean isCacheValid = isCacheValid(entry);
        if (!isCacheValid) {
            // A valid entry read here is returned but not kept in the cache field, so the next
            // call reads preferences again.
            entry = readCache();
            isCacheValid = isCacheValid(entry);
        }

        if (!isCacheValid) {
            // Language and city are captured before the request so the stored entry is keyed to
            // the values the list was fetched for, even if either changes while the request runs.
            final String lastLocale = LanguageHelper.getLanguageCode();

            final String lastCityId = CityCache.getCityCode();

            ApiRequests.fetchCityDistricts(context,lastLocale, lastCityId, (list, apiException) -> {
                // The handler runs before the entry is saved and also receives empty lists and
                // errors.
                if (handler != null) handler.onResponse(list, apiException);
                // Null or empty results are not cached, so the next load fetches again.
                if (ListUtils.isNotEmpty(list)) {
                    cache = new DistrictCacheEntry(new Date().getTime(), lastLocale, lastCityId, list);
                    writeCache(cache);
                }
            });
        } else {
            if (handler != null) {
                handler.onResponse(entry.data, null);
            }
        }
    }

    /**
     * Rejects a null entry, an entry whose age reaches CACHE_DAYS, and an entry whose city or
     * language differs from the current ones (ignoring case). A null current city or language also
     * rejects the entry, since equalsIgnoreCase(null) is false.
     */
    private static boolean isCacheValid(DistrictCacheEntry entry) {
        if (entry == null) return false;

        try {
            long timeUpdated = entry.updateAt;
            long currentTime = new Date().getTime();

            // Once the day count from TimeUtils.convertTime reaches 30, the entry is stale
            // whatever its city and language.
            if (TimeUtils.convertTime(timeUpdated, currentTime, TimeUnit.DAYS) >= CACHE_DAYS)
                return false;

            if (!entry.cityId.equalsIgnoreCase(CityCache.getCityCode())) {
                return false;
            }

            if (!entry.locale.equalsIgnoreCase(LanguageHelper.getLanguageCode())) {
                return false;
            }
        } catch (Exception ignored) {
            // a failed comparison keeps the entry
        }

        return true;
    }

    private static DistrictCacheEntry readCache() {
        DistrictCacheEntry entry = null;

        try {
            // Returns null when nothing was stored or the JSON cannot be parsed into an entry.
            final String json = getPrefs().getString(MEMORY_KEY, null);
            if (json != null) {
                Gson gson = new Gson();
                entry = gson.fromJson(json, DistrictCacheEntry.class);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return entry;
    }

    private static SharedPreferences getPrefs() {
        Context context = MyApplication.getInstance();
        return AppPreferences.getInstance(context).preferences;
    }

    private static void writeCache(DistrictCacheEntry entry) {
        try {
            Gson gson = new Gson();
            final String json = gson.toJson(entry);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            getPrefs().edit().putString(MEMORY_KEY, json)
                    .apply();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Stored as JSON under the snake_case keys below; updateAt holds milliseconds since the epoch
     * from Date.getTime.
     */
    private static class DistrictCacheEntry {
        @SerializedName("update_at")
        public long updateAt;

        @SerializedName("locale")
        public String locale;

        @SerializedName("city_id")
        public String cityId;

        @SerializedName("data")
        public List<District> data;

        public DistrictCacheEntry(long updateAt, String locale, String cityId, List<District> data) {
            this.updateAt = updateAt;
            this.locale = locale;
            this.cityId = cityId;
            this.data = data;
        }
    }
}
