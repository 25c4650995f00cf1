/*
 * Supplies amenity lists grouped into three sections. It looks first at a static in-memory entry,
 * then at a JSON copy in SharedPreferences, and only then fetches from the API. A stored entry is
 * used only if it is under one day old, matches the current language code, is non-empty and has
 * items in every section except index 0. A fetch requests amenity types 1 and 2, both callbacks
 * filling one shared list, and the full list is delivered and saved once both have arrived. load
 * narrows the result to one section by type id.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.model.Amenity;
import com.dorlalia.app.model2.Section;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.TimeUtils;
import app.http.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AmenityCache {
    private static String cacheKey = "TYPE_SERVICE_AMENITY_MEMORY";
    private static int maxAgeDays = 1;
    /**
     * This is replaced only by storeAndDeliver. An entry read back from preferences is checked but
     * not kept here, so each call parses the stored JSON again until a fetch succeeds.
     */
    private static AmenityCacheEntry cache;

    private static SharedPreferences getPrefs() {
        return AppPreferences.getInstance(MyApplication.getInstance()).preferences;
    }

    /**
     * Gson stores this entry under the JSON keys update_at, locale and data, and updatedAt holds
     * epoch milliseconds.
     */
    private static class AmenityCacheEntry {
        @SerializedName("update_at")
        public long updatedAt;
        @SerializedName("locale")
        public String locale;
        @SerializedName("data")
        public List<Section> data;

        public AmenityCacheEntry(long updatedAt, String locale, List<Section> data) {
            this.updatedAt = updatedAt;
            this.locale = locale;
            this.data = data;
        }
    }

    public static void load(int typeId, ResponseCallback<List<Amenity>> callback) {
        getAmenities((data, err) -> {
            if (callback != null) {
                int index = 0;
                // Section positions follow the list built in fetchAllTypes: type 1 maps to index
                // 1, type 2 to index 2, and any other value to index 0, the all section, which is
                // built with null items.
                switch (typeId) {
                    case 1:
                        index = 1;
                        break;
                    case 2:
                        index = 2;
                }
                // An index past the end of a shorter list throws here and is reported as a null
                // result with the original error.
                try {
                    if (ListUtils.isNotEmpty(data)) {
                        callback.onResponse(data.get(index).items, err);
                    } else {
                        callback.onResponse(null, err);
                    }
                } catch (Exception e) {
                    callback.onResponse(null, err);
                }
            }
        });
    }

    private static void writeCache(AmenityCacheEntry cacheEntry) {
        try {
            Gson gson = new Gson();
            String value = gson.toJson(cacheEntry);
            getPrefs().edit().putString(cacheKey, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static AmenityCacheEntry readCache() {
        AmenityCacheEntry output = null;
        try {
            String value = getPrefs().getString(cacheKey, null);
            if (value != null) {
                Gson gson = new Gson();
                output = gson.fromJson(value, AmenityCacheEntry.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static void getAmenities(ResponseCallback<List<Section>> callback) {
        AmenityCacheEntry entry = cache;
        boolean isAvailable = isCacheFresh(entry);
        if (!isAvailable) {
            entry = readCache();
            isAvailable = isCacheFresh(entry);
        }
        if (!isAvailable) {
            String locale = LanguageHelper.getLanguageCode();
            // The locale is read once before the requests, so the saved entry records the language
            // that was asked for.
            fetchAllTypes(locale, (data, err) -> storeAndDeliver(callback, locale, data, err));
        } else if (callback != null) {
            callback.onResponse(entry.data, null);
        }
    }

    /**
     * The caller hears the result first, even a null list with its error. Only a non-empty list
     * replaces the memory entry and is written to preferences, so a failed fetch leaves any older
     * stored entry in place.
     */
    private static void storeAndDeliver(ResponseCallback<List<Section>> callback, String locale, List<Section> data, String err) {
        if (callback != null) {
            callback.onResponse(data, err);
        }
        if (ListUtils.isNotEmpty(data)) {
            cache = new AmenityCacheEntry(new Date().getTime(), locale, data);
            writeCache(cache);
        }
    }

    /**
     * Returns true only when every check passes. For example, an entry saved as "EN" still passes
     * for "en" because of equalsIgnoreCase. An exception from any check is swallowed and leaves
     * the result true.
     */
    private static boolean isCacheFresh(AmenityCacheEntry entry) {
        boolean isAvailable = true;
        if (entry == null) {
            isAvailable = false;
        } else {
            try {
                // Kiem tra xem thoi gian cap nhat lan cuoi (long) co con hop le khong
                long days = TimeUtils.convertTime(entry.updatedAt, new Date().getTime(), TimeUnit.DAYS);
                if (days >= AmenityCache.maxAgeDays) {
                    isAvailable = false;
                } else if (!entry.locale.equalsIgnoreCase(LanguageHelper.getLanguageCode())) {
                    isAvailable = false;
                } else if (ListUtils.isEmpty(entry.data)) {
                    isAvailable = false;
                } else if (!hasAllData(entry.data)) {
                    isAvailable = false;
                }
            } catch (Exception ex) {
            }
        }
        return isAvailable;
    }

    /**
     * Index 0 is exempt because the all section is built with null items; every other section must
     * be non-null and have items. While a fetch is pending, sections 1 and 2 have null items, so
     * this stays false until both responses are in.
     */
    private static boolean hasAllData(List<Section> data) {
        boolean hasData = true;
        if (data == null) {
            hasData = false;
        } else {
            for (Section section: data) {
                if (section == null) {
                    hasData = false;
                    break;
                } else {
                    if (section.index == 0) {

                    } else {
                        if (ListUtils.isEmpty(section.items)) {
                            hasData = false;
                            break;
                        }
                    }
                }
            }
        }
        return hasData;
    }

    private static void fetchAllTypes(String locale, ResponseCallback<List<Section>> callback) {
        Context context = MyApplication.getInstance();
        List<Section> output = new ArrayList<>();
        // The three sections sit at indexes 0, 1 and 2 in this order, and load and both callbacks
        // rely on these positions when they read or replace a slot.
        output.add(new Section(0, context.getResources().getString(R.string.service_all), null));
        output.add(new Section(1, context.getResources().getString(R.string.service_dorlalia), null));
        output.add(new Section(2, context.getResources().getString(R.string.service_wejoy), null));
        // Both requests share output, so whichever response arrives second completes the list;
        // neither order of arrival is assumed.
        ApiRequests.fetchAmenities(context, locale, 1, true, (data, err) -> onDorlaliaLoaded(context, output, callback, data, err));
        ApiRequests.fetchAmenities(context, locale, 2, true, (data, err) -> onWejoyLoaded(context, output, callback, data, err));
    }

    /**
     * Fills slot 2 with the type 2 amenities and delivers the whole list only if slot 1 already
     * has items. An empty or null response instead reports null with the error.
     */
    private static void onWejoyLoaded(Context context, List<Section> output, ResponseCallback<List<Section>> callback, List<Amenity> data, String err) {
        if (ListUtils.isNotEmpty(data)) {
            Section section = new Section(2, context.getResources().getString(R.string.service_wejoy), data);
            output.set(2, section);

            if (hasAllData(output)) {
                if (callback != null) {
                    callback.onResponse(output, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onResponse(null, err);
            }
        }
    }

    private static void onDorlaliaLoaded(Context context, List<Section> output, ResponseCallback<List<Section>> callback, List<Amenity> data, String err) {
        if (ListUtils.isNotEmpty(data)) {
            Section section = new Section(1, context.getResources().getString(R.string.service_dorlalia), data);
            output.set(1, section);

            if (hasAllData(output)) {
                if (callback != null) {
                    callback.onResponse(output, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onResponse(null, err);
            }
        }
    }
}
