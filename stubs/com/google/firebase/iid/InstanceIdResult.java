// Stand-in for Firebase Instance ID (com.google.firebase.iid) InstanceIdResult: the served firebase-iid
// (19.0.0+) is androidx-era and needs a Firebase project, so this small version makes the token on the device.
package com.google.firebase.iid;

/** The result of {@link FirebaseInstanceId#getInstanceId()}. */
public interface InstanceIdResult {

    /** The registration token that addresses this app instance. */
    String getToken();
}
