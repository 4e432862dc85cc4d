// Stand-in for the Google Maps Android API (not served here): names a marker image, loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only (for tests): the drawable resource this image names. */
    public int getResourceId() {
        return resourceId;
    }
}
