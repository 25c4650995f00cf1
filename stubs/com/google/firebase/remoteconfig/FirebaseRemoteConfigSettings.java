// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig) FirebaseRemoteConfigSettings:
// the only served firebase-config (21.5.0) lacks the 16.x API the app calls (setDeveloperModeEnabled,
// activateFetched), so this small version keeps the config on the device.
package com.google.firebase.remoteconfig;

/** Settings of {@link FirebaseRemoteConfig}. */
public class FirebaseRemoteConfigSettings {

    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
    }

    /** In developer mode, fetches ignore the cache expiration. */
    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
