// Stand-in for Google Maps Android API (com.google.android.gms.maps) GoogleMap: the served
// play-services-maps is androidx-only (17.0.0+), so this support-library version keeps the map state
// the app works with. No map is rendered.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map without tiles: it keeps its camera, markers and circles and calls its listeners.
 * <p>
 * It lives in a plain view (the view of {@link SupportMapFragment} or a {@link MapView}). Each
 * marker is a small image in that view, placed by a flat north-up Web Mercator projection of the
 * camera (tilt and bearing are kept but not applied). Tapping a marker opens its info window and
 * centers the camera on it, as the real map does by default; the info window is the view the
 * {@link InfoWindowAdapter} returns (or the marker title), and tapping it calls the
 * {@link OnInfoWindowClickListener}. Tapping elsewhere closes the info window and calls the
 * {@link OnMapClickListener} with the point under the tap. Camera moves end with the animation
 * callback and the {@link OnCameraIdleListener}, on the main thread.
 */
public class GoogleMap {

    /** Told when a camera animation ends or is interrupted by another camera move. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Makes the view of a marker's info window: the whole window, or else only its contents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private static final double TILE_SIZE_DP = 256.0;
    private static final int DEFAULT_MARKER_DP = 24;

    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Marker.Owner markerOwner = new MarkerOwner();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private CancelableCallback pendingCallback;
    private Runnable pendingCameraEnd;
    private float lastTapX = Float.NaN;
    private float lastTapY = Float.NaN;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.setOnTouchListener(this::onMapTouch);
        view.setOnClickListener(v -> onMapTap());
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeOverlays());
    }

    /*--------*/
    /* CAMERA */
    /*--------*/

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * The camera takes its new position at once; the callback and the idle listener follow on the
     * main thread. A move still pending is interrupted: its callback gets onCancel.
     */
    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        if (pendingCameraEnd != null) {
            handler.removeCallbacks(pendingCameraEnd);
            pendingCameraEnd = null;
            CancelableCallback interrupted = pendingCallback;
            pendingCallback = null;
            if (interrupted != null) {
                interrupted.onCancel();
            }
        }
        camera = update.applyTo(camera);
        placeOverlays();
        pendingCallback = callback;
        pendingCameraEnd = () -> {
            pendingCameraEnd = null;
            CancelableCallback finished = pendingCallback;
            pendingCallback = null;
            if (finished != null) {
                finished.onFinish();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        };
        handler.post(pendingCameraEnd);
    }

    /*----------*/
    /* SETTINGS */
    /*----------*/

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Turns the my-location layer on or off. As with the real map, turning it on needs a location
     * permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    /*---------------------*/
    /* MARKERS AND CIRCLES */
    /*---------------------*/

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerOwner);
        ImageView markerView = new ImageView(view.getContext());
        if (marker.getIcon() != null) {
            markerView.setImageBitmap(marker.getIcon().getBitmap());
            markerView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int size = dp(DEFAULT_MARKER_DP);
            markerView.setImageDrawable(new ColorDrawable(Color.RED));
            markerView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        }
        markerView.setContentDescription(marker.getTitle());
        markerView.setOnClickListener(v -> onMarkerTap(marker));
        markers.put(marker, markerView);
        view.addView(markerView);
        placeOverlays();
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Default marker tap: the camera centers on the marker and its info window opens. */
    private void onMarkerTap(Marker marker) {
        showInfoWindow(marker);
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /*-------------*/
    /* INFO WINDOW */
    /*-------------*/

    /**
     * Asks the adapter for the window, then for its contents; without either, a marker with a title
     * shows the title and one without shows nothing.
     */
    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView titleView = new TextView(view.getContext());
            titleView.setText(marker.getTitle());
            titleView.setBackgroundColor(Color.WHITE);
            window = titleView;
        }
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowMarker = marker;
        infoWindowView = window;
        view.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeOverlays();
    }

    private void hideInfoWindow() {
        if (infoWindowView != null) {
            view.removeView(infoWindowView);
        }
        infoWindowView = null;
        infoWindowMarker = null;
    }

    /*-----------------------*/
    /* TAPS AND THE OVERLAYS */
    /*-----------------------*/

    private boolean onMapTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
            lastTapX = event.getX();
            lastTapY = event.getY();
        }
        return false;
    }

    /** A tap on the map (a click without a touch counts as one at the center) closes the info window. */
    private void onMapTap() {
        float x = Float.isNaN(lastTapX) ? view.getWidth() / 2f : lastTapX;
        float y = Float.isNaN(lastTapY) ? view.getHeight() / 2f : lastTapY;
        lastTapX = Float.NaN;
        lastTapY = Float.NaN;
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** Puts each marker image with its bottom center on its point, and the info window above it. */
    private void placeOverlays() {
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            ImageView markerView = entry.getValue();
            float[] point = toScreen(entry.getKey().getPosition());
            markerView.setTranslationX(point[0] - widthOf(markerView) / 2f);
            markerView.setTranslationY(point[1] - heightOf(markerView));
        }
        if (infoWindowView != null && infoWindowMarker != null) {
            ImageView markerView = markers.get(infoWindowMarker);
            float[] point = toScreen(infoWindowMarker.getPosition());
            float markerHeight = markerView != null ? heightOf(markerView) : 0;
            infoWindowView.setTranslationX(point[0] - infoWindowView.getWidth() / 2f);
            infoWindowView.setTranslationY(point[1] - markerHeight - infoWindowView.getHeight());
        }
    }

    private int widthOf(ImageView markerView) {
        if (markerView.getWidth() > 0) {
            return markerView.getWidth();
        }
        return markerView.getDrawable() != null && markerView.getDrawable().getIntrinsicWidth() > 0
                ? markerView.getDrawable().getIntrinsicWidth() : dp(DEFAULT_MARKER_DP);
    }

    private int heightOf(ImageView markerView) {
        if (markerView.getHeight() > 0) {
            return markerView.getHeight();
        }
        return markerView.getDrawable() != null && markerView.getDrawable().getIntrinsicHeight() > 0
                ? markerView.getDrawable().getIntrinsicHeight() : dp(DEFAULT_MARKER_DP);
    }

    /*------------*/
    /* PROJECTION */
    /*------------*/

    /** Size of the whole world in pixels at the camera zoom. */
    private double worldSize() {
        return TILE_SIZE_DP * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private double[] toWorld(LatLng point) {
        double size = worldSize();
        double x = (point.longitude + 180.0) / 360.0 * size;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private float[] toScreen(LatLng point) {
        double[] world = toWorld(point);
        double[] center = toWorld(camera.target);
        return new float[]{
                (float) (world[0] - center[0] + view.getWidth() / 2.0),
                (float) (world[1] - center[1] + view.getHeight() / 2.0)};
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double[] center = toWorld(camera.target);
        double worldX = center[0] + x - view.getWidth() / 2.0;
        double worldY = center[1] + y - view.getHeight() / 2.0;
        double longitude = worldX / size * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        return new LatLng(latitude, longitude);
    }

    private int dp(int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    /** Carries out what the markers ask of their map. */
    private class MarkerOwner implements Marker.Owner {
        @Override
        public void onMarkerChanged(Marker marker) {
            placeOverlays();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            if (marker == infoWindowMarker) {
                GoogleMap.this.hideInfoWindow();
            }
            ImageView markerView = markers.remove(marker);
            if (markerView != null) {
                view.removeView(markerView);
            }
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.containsKey(marker)) {
                GoogleMap.this.showInfoWindow(marker);
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                GoogleMap.this.hideInfoWindow();
            }
        }
    }
}
