// Stand-in for the Google Maps Android API (not served here): a line kept on the map, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;

    /** The polyline takes its options' points. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
    }

    /** A copy of the points: changing it changes nothing until setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
