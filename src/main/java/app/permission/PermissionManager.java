/*
 * Routes a permission result back to the single pending request. A caller stores its callback with
 * setCurrentRequest. onRequestPermissionsResult then checks the request code against the
 * callback's PermissionType and calls onGranted after a 100 ms delay, or onDenied at once. The
 * pending request is static, so setting a second one replaces the first.
 */
package app.permission;

import android.content.pm.PackageManager;
import android.os.Handler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionManager {
    public static final Companion companion = new Companion(null);
    /**
     * Holds at most one pending callback. It is cleared after a matched result, whether the
     * permission was granted or denied.
     */
    private static PermissionCallback currentRequest;
    private static final Handler handler = new Handler();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void onRequestPermissionsResult(int requestCode, int[] grantResults) {
            // If no request is pending, the result is dropped.
            if (PermissionManager.currentRequest != null) {
                PermissionCallback permissionCallback = PermissionManager.currentRequest;
                if (permissionCallback == null) {
                    Intrinsics.throwNpe();
                }
                PermissionType permissionType = permissionCallback.getPermission();
                // A callback whose getPermission returns null makes this throw
                // NullPointerException.
                if (permissionType == null) {
                    Intrinsics.throwNpe();
                }
                // A different code leaves the pending request in place. For example, 44440
                // arriving while STORAGE (44441) is pending changes nothing.
                if (requestCode == permissionType.getCode()) {
                    // Only the first entry is checked. An empty or null array
                    // counts as a denial.
                    if (!(grantResults == null || (grantResults.length == 0)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The callback is copied before the slot is cleared, so the delayed
                        // runnable still reaches it even if another request is set during the
                        // wait.
                        PermissionCallback copyRequest = PermissionManager.currentRequest;
                        PermissionManager.currentRequest = null;
                        PermissionManager.handler.postDelayed(() -> {
                            if (copyRequest == null) {
                                Intrinsics.throwNpe();
                            }
                            copyRequest.onGranted();
                        }, 100);
                    } else {
                        PermissionCallback permissionCallback2 = PermissionManager.currentRequest;
                        if (permissionCallback2 == null) {
                            Intrinsics.throwNpe();
                        }
                        // onDenied runs at once, while currentRequest still points at this
                        // callback. The slot is cleared only after onDenied returns.
                        permissionCallback2.onDenied();
                    }
                    PermissionManager.currentRequest = null;
                }
            }
        }
    }

    public static final void setCurrentRequest(PermissionCallback request) {
        currentRequest = request;
    }

    public static final PermissionCallback getCurrentRequest() {
        return currentRequest;
    }

    public static final Handler getHandler() {
        return handler;
    }
}
