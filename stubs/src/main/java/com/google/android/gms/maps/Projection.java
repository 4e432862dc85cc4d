// Stand-in for the Google Maps Android API (not served here): web-mercator maths for the map's visible region.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** Tile size in pixels: the world is TILE_SIZE * 2^zoom pixels wide. */
    static final double TILE_SIZE = 256;

    private final VisibleRegion visibleRegion;

    Projection(LatLng target, float zoom, int width, int height) {
        double world = TILE_SIZE * Math.pow(2, zoom);
        double centerX = toX(target.longitude) * world;
        double centerY = toY(target.latitude) * world;
        double north = toLatitude(clamp((centerY - height / 2.0) / world));
        double south = toLatitude(clamp((centerY + height / 2.0) / world));
        double west = -180;
        double east = 180;
        if (width < world) {
            west = toLongitude((centerX - width / 2.0) / world);
            east = toLongitude((centerX + width / 2.0) / world);
        }
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /** Longitude to a world fraction, 0 at -180, 1 at 180. */
    static double toX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to a world fraction, 0 at the north edge, 1 at the south edge. */
    static double toY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double toLongitude(double x) {
        double longitude = x * 360 - 180;
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    static double toLatitude(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    private static double clamp(double fraction) {
        return Math.max(0, Math.min(1, fraction));
    }
}
