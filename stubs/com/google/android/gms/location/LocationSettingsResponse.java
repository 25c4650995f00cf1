// Stand-in for Play services location (com.google.android.gms.location) LocationSettingsResponse: the
// served play-services-location 16.0.0 AAR would need unpacking onto the class path (a pom change), so
// this small version does the work the app calls, with Android's LocationManager underneath.
package com.google.android.gms.location;

/** The result of a location settings check that passed: the settings allow the requested location. */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
