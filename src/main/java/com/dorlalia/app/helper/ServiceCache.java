/*
 * Supplies service categories grouped into three sections. It uses a static memory entry, then
 * JSON in SharedPreferences, and otherwise fetches categories for service types 1 and 2. A stored
 * entry counts only if it is under one day old, matches the current language code and has items in
 * every section but index 0. Both fetch callbacks fill one shared list: the list is delivered and
 * saved once both succeed, while the first failure is reported once with a null list. load picks
 * one section by type id.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;
import com.dorlalia.app.config.AppPreferences;
import com.dorlalia.app.model.ServiceType;
import com.dorlalia.app.model2.Category;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.TimeUtils;
import app.http.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceCache {
    private static String cacheKey = "TYPE_SERVICE_MEMORY";
    private static int maxAgeDays = 1;
    /**
     * This is replaced only by storeAndDeliver. An entry read from preferences is validated but
     * not kept, so each call parses the stored JSON again until a fetch succeeds.
     */
    private static ServiceCacheEntry cache;

    public static String lastLocale = "";

    private static SharedPreferences getPrefs() {
        return AppPreferences.getInstance(MyApplication.getInstance()).preferences;
    }

    /**
     * Gson persists this entry under the keys update_at, locale and data, and updatedAt holds
     * epoch milliseconds from Date.
     */
    private static class ServiceCacheEntry {
        @SerializedName("update_at")
        public long updatedAt;
        @SerializedName("locale")
        public String locale;
        @SerializedName("data")
        public List<Category> data;

        public ServiceCacheEntry(long updatedAt, String locale, List<Category> data) {
            this.updatedAt = updatedAt;
            this.locale = locale;
            this.data = data;
        }
    }

    public static void load(int typeId, ResponseCallback<List<ServiceType>> callback) {
        getServices((data, err) -> {
            if (callback != null) {
                int index = 0;
                // Type 1 selects index 1 and type 2 selects index 2. Any other id selects index 0,
                // the all section, which is built with null items.
                switch (typeId) {
                    case 1:
                        index = 1;
                        break;
                    case 2:
                        index = 2;
                }
                // A list too short for the index throws here and is reported as null with the
                // incoming error.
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

    private static void writeCache(ServiceCacheEntry cacheEntry) {
        try {
            Gson gson = new Gson();
            String value = gson.toJson(cacheEntry);
            getPrefs().edit().putString(cacheKey, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ServiceCacheEntry readCache() {
        ServiceCacheEntry output = null;
        try {
            String value = getPrefs().getString(cacheKey, null);
            if (value != null) {
                Gson gson = new Gson();
                output = gson.fromJson(value, ServiceCacheEntry.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static void getServices(ResponseCallback<List<Category>> callback) {
        ServiceCacheEntry entry = cache;
        boolean isAvailable = isCacheFresh(entry);
        if (!isAvailable) {
            entry = readCache();
            isAvailable = isCacheFresh(entry);
        }
        if (!isAvailable) {
            // fetching
            String locale = LanguageHelper.getLanguageCode();
            // The locale is read once before fetching and stored with the result, so the entry
            // matches the language that was requested.
            fetchAllTypes(locale, (data, err) -> storeAndDeliver(callback, locale, data, err));
        } else if (callback != null) {
            callback.onResponse(entry.data, null);
        }
    }

    /**
     * Delivers first, including a null list with an error. A failed fetch therefore leaves memory
     * and preferences as they were, and the next getServices call with a stale entry fetches
     * again.
     */
    private static void storeAndDeliver(ResponseCallback<List<Category>> callback, String locale, List<Category> data, String err) {
        if (callback != null) {
            callback.onResponse(data, err);
        }
        if (ListUtils.isNotEmpty(data)) {
            cache = new ServiceCacheEntry(new Date().getTime(), locale, data);
            writeCache(cache);
        }
    }

    /**
     * The checks run in order and the first failure decides. For example, an entry two hours old
     * saved as "EN" passes the locale check for "en" through equalsIgnoreCase, and it must still
     * have items in sections 1 and 2. A thrown exception is ignored and leaves the result true.
     */
    private static boolean isCacheFresh(ServiceCacheEntry entry) {
        boolean isAvailable = true;
        if (entry == null) {
            isAvailable = false;
        } else {
            try {
                // Kiem tra xem thoi gian cap nhat lan cuoi (long) co con hop le khong
                long days = TimeUtils.convertTime(entry.updatedAt, new Date().getTime(), TimeUnit.DAYS);
                if (days >= ServiceCache.maxAgeDays) {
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
     * Index 0 is skipped because it is built with null items. A null section makes the result
     * false at once, and onDorlaliaLoaded and onWejoyLoaded use such a section to mark a reported
     * failure.
     */
    private static boolean hasAllData(List<Category> data) {
        boolean hasData = true;
        if (data == null) {
            hasData = false;
        } else {
            for (Category section: data) {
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

    private static void fetchAllTypes(String locale, ResponseCallback<List<Category>> callback) {
        final Context context = MyApplication.getInstance();
        final List<Category> output = new ArrayList<>();
        // Slots 0, 1 and 2 are fixed here. load and both callbacks address sections by these
        // positions, so inserting a section would shift them.
        output.add(new Category(0, context.getResources().getString(R.string.service_all), null));
        output.add(new Category(1, context.getResources().getString(R.string.service_dorlalia), null));
        output.add(new Category(2, context.getResources().getString(R.string.service_wejoy), null));
        // The two requests share output and callback, so whichever finishes second finds the other
        // slot filled and delivers the list.
        ApiRequests.fetchCategories(context, locale, 1, (data, err) -> onDorlaliaLoaded(context, output, callback, data, err));
        ApiRequests.fetchCategories(context, locale, 2, (data, err) -> onWejoyLoaded(context, output, callback, data, err));
    }

    /**
     * Handles the type 2 response. A non-empty list fills slot 2 and completes delivery only if
     * slot 1 already holds items.
     */
    private static void onWejoyLoaded(Context context, List<Category> output, ResponseCallback<List<Category>> callback, List<ServiceType> data, String err) {
        if (ListUtils.isNotEmpty(data)) {
            Category section = new Category(2, context.getResources().getString(R.string.service_wejoy), data);
            output.set(2, section);

            if (hasAllData(output)) {
                if (callback != null) {
                    callback.onResponse(output, null);
                }
            }
        } else if (!output.contains(null)) {
            // A null section marks the failure as reported, so a second failure is not reported
            // again and a later success is not delivered.
            output.set(2, null);
            if (callback != null) {
                callback.onResponse(null, err);
            }
        }
    }

    private static void onDorlaliaLoaded(Context context, List<Category> output, ResponseCallback<List<Category>> callback, List<ServiceType> data, String err) {
        if (ListUtils.isNotEmpty(data)) {
            Category section = new Category(1, context.getResources().getString(R.string.service_dorlalia), data);
            output.set(1, section);

            if (hasAllData(output)) {
                if (callback != null) {
                    callback.onResponse(output, null);
                }
            }
        } else if (!output.contains(null)) {
            // For example, if type 1 fails after type 2 succeeded, slot 1 becomes null and the
            // caller gets null with the error. No entry is cached, because storeAndDeliver stores
            // only non-empty lists.
            output.set(1, null);
            if (callback != null) {
                callback.onResponse(null, err);
            }
        }
    }

}
