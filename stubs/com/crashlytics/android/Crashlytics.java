// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): it is not served, so what the app
// reports is only written to the device log (android.util.Log) instead of being sent.
package com.crashlytics.android;

import android.util.Log;

/**
 * Crash reporting. Nothing leaves the device: what the app reports is logged under the tag
 * "Crashlytics".
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** The user later reports belong to; null for none. */
    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }
}
