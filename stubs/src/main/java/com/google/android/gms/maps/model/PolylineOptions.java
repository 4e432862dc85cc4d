// Stand-in for the Google Maps Android API (not served here): the points of a new polyline (width and colour: drawn by nothing).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** The stand-in draws no line, so this changes nothing. */
    public PolylineOptions width(float width) {
        return this;
    }

    /** The stand-in draws no line, so this changes nothing. */
    public PolylineOptions color(int color) {
        return this;
    }
}
