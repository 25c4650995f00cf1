// Stand-in for Play services base (com.google.android.gms.common.api) ApiException: the served
// play-services-base 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.common.api;

/** A failed Play services call, with its status. */
public class ApiException extends Exception {

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
