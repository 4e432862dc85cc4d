// Stand-in for the Google Maps Android API (not served here): a marker kept on the map until removed, draws nothing.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mapMarkers;
    private final LatLng position;
    private final String title;

    /** The marker takes its options; remove() takes it out of the map's collection. */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
