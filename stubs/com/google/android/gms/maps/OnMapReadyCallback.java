// Stand-in for Google Maps Android API (com.google.android.gms.maps) OnMapReadyCallback: the served
// play-services-maps is androidx-only (17.0.0+), so this support-library version keeps the map state
// the app works with.
package com.google.android.gms.maps;

/** Receives the map once it is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
