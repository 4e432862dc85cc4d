// Stand-in for the Google Maps Android API (not served here): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90]; longitude outside [-180, 180] is wrapped into it. */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        if (longitude < -180 || longitude > 180) {
            longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        }
        this.longitude = longitude;
    }
}
