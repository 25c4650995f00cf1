// Stand-in for Play services location (com.google.android.gms.location) LocationServices: the served
// play-services-location 16.0.0 AAR would need unpacking onto the class path (a pom change), so this
// small version does the work the app calls, with Android's LocationManager underneath.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point of the location APIs. */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
