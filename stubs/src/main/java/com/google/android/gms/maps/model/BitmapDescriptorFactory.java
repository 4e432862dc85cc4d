// Stand-in for the Google Maps Android API (not served here): makes marker image descriptors, loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The stand-in draws no marker image, so the resource is not kept. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
