/*
 * Location helpers built on Google Play services: straight-line distance between two points, a
 * check that prompts the user to turn location on, a directions link opened in Google Maps, and a
 * one-shot read of the last known location. getCurrentLocation chains the other pieces: it asks
 * for permission when none is held, runs the settings check when location is off, and otherwise
 * reads the fused provider's last location. Each of the first two branches ends the call without a
 * result, so the caller has to call again once the user answers in onRequestPermissionsResult or
 * onActivityResult.
 */
package com.dorlalia.app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

public class LocationUtils {

    public interface OnLocationListener{
        void onLocation(Location location);
    }

    public static LatLng saigonCenter = new LatLng(10.8019322, 106.6420582);

    public static LatLng hanoiCenter = new LatLng(21.0228161, 105.801944);

    /**
     * Returns the distance in meters along the WGS84 ellipsoid; the one-element array receives
     * only the distance, since bearings are written only into longer arrays.
     */
    public static float distanceBetween(LatLng startLatLng, LatLng endLatLng) {
        float distance[] = new float[1];
        Location.distanceBetween(startLatLng.latitude, startLatLng.longitude, endLatLng.latitude, endLatLng.longitude, distance);
        return distance[0];
    }

    /**
     * Check Location/GPS is on or not. If not, request displaying the Location/GPS settings
     */
    public static void checkLocationSettings(Activity activity) {
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) //100
                .setInterval(10000L) //10s interval
                .setFastestInterval(1000L); // 1s fastest interval

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // The check runs asynchronously and handleSettingsResult runs on completion, so this
        // method returns before the user sees any dialog.
        Task<LocationSettingsResponse> result
                = LocationServices.getSettingsClient(activity)
                .checkLocationSettings(builder.build());

        //For asynchronous callback:
        result.addOnCompleteListener(task -> handleSettingsResult(activity, task));

    }

    private static void handleSettingsResult(Activity activity, Task<LocationSettingsResponse> result) {
        try {
            // getResult rethrows the task's failure as ApiException; success needs nothing
            // further.
            LocationSettingsResponse response = result.getResult(ApiException.class);
            // All location settings are satisfied.
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                // Only a resolvable failure opens the system dialog, with request code 2222 for
                // onActivityResult; other codes, and a failed dialog launch, end silently.
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Cast to a resolvable exception.
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        resolvable.startResolutionForResult(activity, 2222);

                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Launch Google Map to view direction from current location to the given location
     */
    public static void openDirections(Context context, double latitude, double longitude) {
        // The empty segment adds a trailing slash after dir, and the builder percent-encodes the
        // comma, so 10.5, 106.7 becomes destination=10.5%2C106.7 next to api=1.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.google.com")
                .appendPath("maps")
                .appendPath("dir")
                .appendPath("")
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", latitude + "," + longitude);

        String url = builder.build().toString();

        Log.d("Directions", url);
        // startActivity throws if no installed app can handle the view intent.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
    
    public static void getCurrentLocation(AppCompatActivity activity, OnLocationListener locationListener) {
        // Permission comes first and location settings second; either branch only starts a request
        // and returns, so the listener is not called on this pass.
        if (!hasLocationPermission(activity)) {
            requestLocationPermission(activity);
        } else if (!isLocationEnabled(activity)) {
            checkLocationSettings(activity);
        } else {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);
            // The same permission test is repeated right around getLastLocation, so the call sits
            // inside an explicit check.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                client.getLastLocation()
                        .addOnCompleteListener(task -> {
                            // The last known location can be null, for example when no fix is
                            // cached; then, as on failure, the listener is not called.
                            Location location = task.isSuccessful() ? task.getResult() : null;
                            if (task.isSuccessful() && location != null && locationListener != null) {
                                locationListener.onLocation(location);
                            }
                        });
            }
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // Android 9 and later ask LocationManager directly; older versions read the LOCATION_MODE
        // secure setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            // A missing setting also reads as off.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Either fine or coarse access counts as granted.
     */
    public static boolean hasLocationPermission(AppCompatActivity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only fine access is requested, with code 1111 that the activity's onRequestPermissionsResult
     * should match.
     */
    public static void requestLocationPermission(AppCompatActivity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION_ID);
    }

    private static final int REQUEST_LOCATION_PERMISSION_ID = 1111;

}
