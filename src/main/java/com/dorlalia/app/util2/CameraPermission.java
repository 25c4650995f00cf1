/*
 * Checks and requests the CAMERA runtime permission; requestCameraPermission uses request code 2,
 * which the activity's onRequestPermissionsResult must match to see the answer.
 */
package com.dorlalia.app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CameraPermission {

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                2);
    }

    public static boolean hasCameraPermission(Context context) {
        // Any result other than PERMISSION_GRANTED gives false.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED;
    }

}
