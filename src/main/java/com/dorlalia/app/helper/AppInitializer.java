/*
 * Warms the city, service and amenity caches by calling them with null callbacks, which only fill
 * the caches, and starts loading the user profile. When the profile loads without an error, a
 * userProfileLoaded broadcast is sent through AppBroadcastManager and the user is saved to
 * UserSession.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.Intent;

import com.dorlalia.app.model.User;
import com.dorlalia.app.receiver.AppBroadcastManager;

import java.util.HashMap;

/**
 * Khởi tạo ứng dụng
 */
public class AppInitializer {

    private static HashMap<Integer, Boolean> flagsByType;

    static {
        flagsByType = new HashMap<>();
    }

    /**
     * Ngay khi khởi tạo
     * Khởi tạo ngay các biến
     * 1. Cities
     * 2. Thông tin người dùng
     */
    public static void initialize(Context context) {
        CityCache.getCities(null);
        ServiceCache.getServices(null);
        AmenityCache.getAmenities(null);
        UserSession.loadUserProfile(context, (user, err) -> onUserLoaded(context, user, err));
    }

    private static void onUserLoaded(Context context, User user, String err) {
        // Any non-null error skips both the broadcast and the save.
        if (err == null) {
            Intent intent = new Intent();
            intent.setAction(AppBroadcastManager.userProfileLoaded);
            AppBroadcastManager.getInstance(context).sendBroadcast(intent);
            UserSession.saveUser(user);
        }
    }
}
