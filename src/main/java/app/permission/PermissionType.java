/*
 * Names the permission groups the app can request. Each has its own request code and the Android
 * permission strings it covers. PermissionManager compares a result's request code with getCode to
 * find the matching type.
 */
package app.permission;

public enum PermissionType {
    /**
     * Codes run consecutively from 44438 to 44446. They must stay distinct so that each result
     * code maps to exactly one type.
     */
    MICRO(44438, new String[]{"android.permission.RECORD_AUDIO"}),
    PHONE(44439, new String[]{"android.permission.CALL_PHONE"}),
    CAMERA(44440, new String[]{"android.permission.CAMERA"}),
    STORAGE(44441, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}),
    LOCATION(44442, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}),
    CONTACT(44443, new String[]{"android.permission.READ_CONTACTS"}),
    MESSAGE(44444, new String[]{"android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.SEND_SMS"}),
    BLUETOOTH(44445, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"}),
    FINGERPRINT(44446, new String[]{"android.permission.USE_FINGERPRINT"});
    
    private final int code;
    private final String[] permissions;

    private PermissionType(int code, String[] permissions) {
        this.code = code;
        this.permissions = permissions;
    }

    public final int getCode() {
        return this.code;
    }
}
