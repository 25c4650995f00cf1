// Stand-in for Google Maps Android API (com.google.android.gms.maps) Marker: the served play-services-maps
// is androidx-only (17.0.0+), so this support-library version keeps the map state the app works with.
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Its state lives here; the map that owns it is told of every change.
 */
public final class Marker {

    /**
     * The map that owns a marker (stand-in internal, in place of the real class's map-service
     * delegate).
     */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options, Owner owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        owner.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.onMarkerRemoved(this);
    }

    /** Opens this marker's info window; the map's info window adapter makes its view. */
    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }
}
