// Stand-in for the Google Maps Android API (not served here): stands for a marker image, keeps and loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
