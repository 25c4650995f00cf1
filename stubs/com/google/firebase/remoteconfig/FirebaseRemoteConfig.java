// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig) FirebaseRemoteConfig: the only
// served firebase-config (21.5.0) lacks the 16.x API the app calls (setDeveloperModeEnabled,
// activateFetched), so this small version keeps the config on the device.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config without a Firebase project. There is no Remote Config server for this app, so a
 * fetch completes successfully and brings no values, an activation has nothing to activate, and
 * the values read are the in-app defaults.
 */
public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** In-app default values, read for keys without a fetched value; they replace earlier defaults. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        if (defaults != null) {
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Fetches the remote values, to be made active by {@link #activateFetched()}. With no server,
     * the task succeeds with nothing fetched.
     *
     * @param cacheExpirationSeconds how old cached values may be before the server is asked again
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Makes the fetched values active; false as no fetch ever brings values. */
    public synchronized boolean activateFetched() {
        return false;
    }

    /** The value of the key: its in-app default, else the empty string. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
