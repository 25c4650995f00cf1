// Stand-in for Play services location (com.google.android.gms.location) SettingsClient: the served
// play-services-location 16.0.0 AAR would need unpacking onto the class path (a pom change), so this
// small version does the work the app calls, with Android's LocationManager underneath.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Checks the device location settings against location requests.
 */
public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Passes when location is on and, for high accuracy, the GPS provider is enabled (otherwise any
     * of GPS or network). When it does not pass, the task fails with a ResolvableApiException
     * (RESOLUTION_REQUIRED) whose resolution opens the system location settings.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean locationOn = manager != null && (Build.VERSION.SDK_INT < 28 || manager.isLocationEnabled());

        boolean satisfied = locationOn;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            boolean needsGps = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            satisfied &= needsGps ? gps : (gps || network);
        }

        if (satisfied) {
            source.setResult(new LocationSettingsResponse());
        } else {
            PendingIntent settingsScreen = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            source.setException(new ResolvableApiException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED", settingsScreen)));
        }
        return source.getTask();
    }
}
