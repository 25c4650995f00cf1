// Stand-in for Google Maps Android API (com.google.android.gms.maps) BitmapDescriptor: the served
// play-services-maps is androidx-only (17.0.0+), so this support-library version keeps the map state
// the app works with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The marker image (stand-in accessor: the real class keeps it inside the map service). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
