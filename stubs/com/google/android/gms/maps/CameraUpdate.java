// Stand-in for Google Maps Android API (com.google.android.gms.maps) CameraUpdate: the served
// play-services-maps is androidx-only (17.0.0+), so this support-library version keeps the map state
// the app works with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/**
 * A camera move, made by {@link CameraUpdateFactory}: it turns the current camera into the new one.
 */
public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> move;

    CameraUpdate(UnaryOperator<CameraPosition> move) {
        this.move = move;
    }

    CameraPosition applyTo(CameraPosition current) {
        return move.apply(current);
    }
}
