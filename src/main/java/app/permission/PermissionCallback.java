/*
 * Base callback with no-op grant and deny hooks. PermissionManager matches its permission against
 * the result's request code.
 */
package app.permission;

public class PermissionCallback {
    private PermissionType permission;

    public final PermissionType getPermission() {
        return this.permission;
    }

    public void onGranted() {
    }

    public void onDenied() {
    }
}
