// Stand-in for the Google Maps Android API (not served here): receives the map once its fragment has a view.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
