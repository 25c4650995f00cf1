/*
 * Wraps Firebase Remote Config for one activity. fetchConfig fetches values, activates them on
 * success and then calls the listener, and fetchLatestVersion chains a parse of the version key
 * into AppVersionInfo after that. On a failed fetch or a failed parse neither listener is called.
 */
package com.dorlalia.app.firebase;

import android.app.Activity;
import android.util.Log;

import app.AppConfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

    public static final String TAG = "a";

    /**
     * Twelve hours in seconds: 12 × 60 × 60 = 43,200; the L suffix makes the product a long.
     */
    long cacheExpirationSeconds = 12 * 60 * 60L;
    private Activity activity;
    private FirebaseRemoteConfigSettings configSettings;
    private FirebaseRemoteConfig remoteConfig;

    public RemoteConfigManager(Activity activity) {
        this.activity = activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
    }

    private void onFetchComplete(final SuccessListener listener, Task<Void> task) {
        // Fetched values are not visible to getString until activateFetched runs, so activation
        // must come before the listener call.
        if (task.isSuccessful()) {
            remoteConfig.activateFetched();
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            Log.d(TAG, "Someting went wrong please try again");
        }
    }

    private void parseLatestVersion(VersionListener listener) {
        try {
            // Any exception while reading or parsing, such as malformed JSON, is printed and the
            // listener is not called.
            final String json = remoteConfig.getString("version");
            Log.d(TAG, "fetchLastedVersion: " + json);
            AppVersionInfo versionInfo = AppConfig.companion.getOrCreateGson().fromJson(json, AppVersionInfo.class);
            if (listener != null) {
                listener.onCompleted(versionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The completion listener is scoped to the activity, and the Tasks API removes it when that
     * activity stops, so a fetch finishing later calls nothing.
     */
    public void fetchConfig(final SuccessListener listener) {
        // Cached values are reused until the expiration has passed.
        remoteConfig.fetch(cacheExpirationSeconds)
                .addOnCompleteListener(activity, task -> onFetchComplete(listener, task));
    }

    /**
     * The version listener runs only after a successful fetch and activation, so it reads the
     * freshly activated version value.
     */
    public void fetchLatestVersion(final VersionListener listener) {
        fetchConfig(() -> parseLatestVersion(listener));
    }

    public interface SuccessListener {
        void onSuccess();
    }

    public interface VersionListener {
        void onCompleted(AppVersionInfo info);
    }
}
