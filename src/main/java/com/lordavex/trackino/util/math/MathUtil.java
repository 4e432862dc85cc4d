package com.lordavex.trackino.util.math;

/**
 * Math utilities.
 * 
 */
public class MathUtil {
    /**
     * Mean earth radius (m).
     */
    public static final double EARTH_RADIUS = 6371000.0;
    
    /**
     * Linear interpolation of y at x, on the line going through (x0, y0) and (x1, y1).
     * 
     * @param x Abscissa to interpolate at
     * @param x0 First abscissa
     * @param y0 Value at the first abscissa
     * @param x1 Second abscissa
     * @param y1 Value at the second abscissa
     * @return Interpolated value (y0 when both abscissas are equal)
     */
    public static double interpolate(double x, double x0, double y0, double x1, double y1) {
        if (x1 == x0) {
            return y0;
        }
        return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }
    
    /**
     * Clip a value into a range.
     * 
     * @param value Value
     * @param min Lower bound
     * @param max Upper bound
     * @return Value bounded to [min, max]
     */
    public static double clip(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
    
    /**
     * Great-circle distance between two points, with the haversine formula.
     * 
     * @param lat1 Latitude of the first point (degrees)
     * @param lon1 Longitude of the first point (degrees)
     * @param lat2 Latitude of the second point (degrees)
     * @param lon2 Longitude of the second point (degrees)
     * @return Distance (m)
     */
    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double sinLat = Math.sin(dLat / 2);
        double sinLon = Math.sin(dLon / 2);
        double a = sinLat * sinLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sinLon * sinLon;
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
