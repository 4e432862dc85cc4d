// Stand-in for the Google Maps Android API (not served here): takes the map's UI flags, draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /** The stand-in draws no toolbar, so this changes nothing. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
