/*
 * Provides in-process broadcasting through LocalBroadcastManager, behind a singleton that keeps
 * the first context it was given. The static strings are the action names used with it;
 * FirebaseMessagingService sends receiveNotification and WelcomeActivity registers for signIn.
 * Register and unregister print and swallow exceptions instead of throwing.
 */
package com.dorlalia.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

public class AppBroadcastManager {
    /**
     * Has the same string value as sessionChangedState, so an IntentFilter on either name matches
     * broadcasts sent under the other.
     */
    public static String sessionChangedStateAlt = "ACTION_SESSION_CHANGED_STATE";

    public static String sessionChangedState = "ACTION_SESSION_CHANGED_STATE";
    public static String userChangedInfo = "ACTION_USER_CHANGED_INFO";
    public static String userReloadInfo = "ACTION_USER_RELOAD_INFO";
    public static String changedLanguage = "ACTION_CHANGED_LANGUAGE";
    public static String signIn = "ACTION_SIGN_IN";
    public static String signOut = "ACTION_SIGN_OUT";
    public static String sentReview = "ACTION_SENT_REVIEW";
    public static String receiveNotification = "ACTION_RECEIVE_NOTIFICATION";
    public static String userUpdateInfo = "ACTION_USER_UPDATE_INFO";
    public static String userBuyMemberShip = "ACTION_USER_BUY_MEMBER_SHIP";
    /** Sent once the signed-in user's profile has been loaded again at start-up. */
    public static String userProfileLoaded = "ACTION_FAVORITE_CHANGED";
    /** Sent when an activation code has given the user a package. */
    public static String packageActivatedAction = "ACTION_PACKAGE_ACTIVATED";

    private static AppBroadcastManager instance;
    private Context appContext;

    public AppBroadcastManager(Context context) {
        this.appContext = context;
    }

    /**
     * Created on the first call with that call's context; later calls return the same instance and
     * ignore their context argument.
     */
    public static AppBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppBroadcastManager(context);
        }

        return instance;
    }

    public void unregister(BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            // With a null context nothing is registered and no error is raised.
            if (appContext != null) {
                LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, intentFilter);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivery reaches only receivers registered through LocalBroadcastManager in this process,
     * not system or other-app receivers.
     */
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Registers only when the fragment is non-null and isAdded() returns true. Otherwise nothing is
     * registered.
     */
    public void registerIfSignedIn(Fragment fragment, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // isAdded() is false before the fragment is attached and after it is detached.
        if (fragment != null && fragment.isAdded()) {
            register(receiver, intentFilter);
        }
    }
}
