// Stand-in for Play services base (com.google.android.gms.common.api) ResolvableApiException: the served
// play-services-base 16.0.1 AAR would need unpacking onto the class path (a pom change), so this small
// version does the work the app calls.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/** A failed call the user can resolve (status RESOLUTION_REQUIRED with a resolution). */
public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    /** Shows the resolution; its result comes to the activity's onActivityResult under the request code. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        mStatus.startResolutionForResult(activity, requestCode);
    }
}
