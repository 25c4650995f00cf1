// Stand-in for Play services base (com.google.android.gms.common.api) CommonStatusCodes: the served
// play-services-base 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.common.api;

/** Status codes of Play services results. */
public class CommonStatusCodes {

    /** The operation can succeed once the user has acted on the status's resolution. */
    public static final int RESOLUTION_REQUIRED = 6;

    protected CommonStatusCodes() {
    }
}
