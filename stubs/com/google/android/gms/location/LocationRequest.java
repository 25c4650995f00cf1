// Stand-in for Play services location (com.google.android.gms.location) LocationRequest: the served
// play-services-location 16.0.0 AAR would need unpacking onto the class path (a pom change), so this
// small version does the work the app calls, with Android's LocationManager underneath.
package com.google.android.gms.location;

/** What location updates are wanted: their accuracy and intervals. */
public final class LocationRequest {

    /** The most accurate location: the GPS provider is needed. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Block-level accuracy: any location provider will do. */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = interval / 6;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /** The wanted interval between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        return this;
    }

    /** The shortest interval between updates the app can handle, in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.fastestInterval = millis;
        return this;
    }
}
