// Stand-in for Google Maps Android API (com.google.android.gms.maps) Circle: the served play-services-maps
// is androidx-only (17.0.0+), so this support-library version keeps the map state the app works with.
package com.google.android.gms.maps.model;

/**
 * A circle on a map: its center, radius in meters and colours. It is kept, not drawn.
 */
public final class Circle {

    private LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new IllegalArgumentException("center cannot be null");
        }
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
