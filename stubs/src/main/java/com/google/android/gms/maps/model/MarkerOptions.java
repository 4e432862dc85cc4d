// Stand-in for the Google Maps Android API (not served here): what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The stand-in draws no marker image, so this changes nothing. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
