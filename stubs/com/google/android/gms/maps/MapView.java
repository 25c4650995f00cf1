// Stand-in for Google Maps Android API (com.google.android.gms.maps) MapView: the served
// play-services-maps is androidx-only (17.0.0+), so this support-library version keeps the map state
// the app works with. No map is rendered.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain layout holding a {@link GoogleMap}. The host forwards its life cycle: the map is made in
 * {@link #onCreate}, and {@link #getMapAsync} hands it over on the main thread once it exists.
 */
public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** Nothing to resume: the stand-in map draws nothing between pauses. */
    public void onResume() {
    }

    /** Calls back with the map on the main thread, once {@link #onCreate} has made it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap readyMap = map;
        handler.post(() -> callback.onMapReady(readyMap));
    }
}
