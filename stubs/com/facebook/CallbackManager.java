// Stand-in for the Facebook Android SDK 4.x (com.facebook) CallbackManager: the SDK is a sign-in
// service, not rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Routes the activity results of Facebook operations to the callbacks registered for them. The
 * host forwards its onActivityResult here.
 */
public interface CallbackManager {

    /** @return true when the result belonged to a Facebook operation and was handled */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
