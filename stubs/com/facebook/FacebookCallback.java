// Stand-in for the Facebook Android SDK 4.x (com.facebook) FacebookCallback: the SDK is a sign-in
// service, not rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook;

/** Receives the outcome of a Facebook operation such as a login. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
