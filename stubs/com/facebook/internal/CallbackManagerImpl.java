// Stand-in for the Facebook Android SDK 4.x (com.facebook.internal) CallbackManagerImpl: the SDK is a
// sign-in service, not rebuilt here; this small version signs in with a stand-in token made on the device.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one callback per request code and hands each activity result to the callback of its code.
 */
public final class CallbackManagerImpl implements CallbackManager {

    /** Handles the activity result of one kind of Facebook operation. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** Request codes of the Facebook operations. */
    public enum RequestCodeOffset {
        Login(0);

        private static final int OFFSET = 0xface;
        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return OFFSET + offset;
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
