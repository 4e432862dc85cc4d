// Stand-in for the Google Maps Android API (not served here): a camera move that GoogleMap applies to its kept camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    final LatLng target;
    /** New zoom, or NaN to keep the current one. */
    final float zoom;
    /** Bounds to fit in the view, or null. */
    final LatLngBounds bounds;
    /** Pixels kept free between the bounds and the view edges. */
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
