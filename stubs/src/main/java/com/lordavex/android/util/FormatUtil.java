// Replacement of the maker's utility library (not served): formats distances, speeds, elevations and durations in the locale's unit system.
package com.lordavex.android.util;

import java.util.Locale;

/**
 * Utilities formatting measures for display, with their unit.
 * Distances and elevations are given in meters, speeds in km/h and durations in seconds.
 */
public class FormatUtil {
    /**
     * Metric unit system name.
     */
    private static final String METRIC = "METRIC";

    /**
     * Imperial (miles, feet) unit system name.
     */
    private static final String IMPERIAL = "IMPERIAL";

    private static final double METERS_PER_MILE = 1609.344;

    private static final double METERS_PER_FOOT = 0.3048;

    /**
     * Return the unit system of the current locale: "IMPERIAL" in the countries using miles
     * (United States, Liberia, Myanmar), "METRIC" elsewhere.
     *
     * @return Unit system name
     */
    public static String getCurrentUnitSystem() {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return IMPERIAL;
        }
        return METRIC;
    }

    /**
     * Format a distance, e.g. "12.35 km" or "7.67 mi".
     *
     * @param meters Distance (m)
     * @return Formatted distance
     */
    public static String formatDistance(long meters) {
        if (isMetric()) {
            return String.format(Locale.getDefault(), "%.2f km", meters / 1000.0);
        }
        return String.format(Locale.getDefault(), "%.2f mi", meters / METERS_PER_MILE);
    }

    /**
     * Format a speed, e.g. "12.3 km/h" or "7.6 mph".
     *
     * @param kmh Speed (km/h)
     * @return Formatted speed
     */
    public static String formatSpeed(double kmh) {
        if (isMetric()) {
            return String.format(Locale.getDefault(), "%.1f km/h", kmh);
        }
        return String.format(Locale.getDefault(), "%.1f mph", kmh * 1000.0 / METERS_PER_MILE);
    }

    /**
     * Format an elevation, e.g. "250 m" or "820 ft".
     *
     * @param meters Elevation (m)
     * @return Formatted elevation
     */
    public static String formatElevation(long meters) {
        if (isMetric()) {
            return String.format(Locale.getDefault(), "%d m", meters);
        }
        return String.format(Locale.getDefault(), "%d ft", Math.round(meters / METERS_PER_FOOT));
    }

    /**
     * Format a duration as hours, minutes and seconds, e.g. "1:05:09".
     *
     * @param seconds Duration (s)
     * @return Formatted duration
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Format a short duration such as a pace: minutes and seconds, e.g. "5:30", with the hours
     * first only when there are some.
     *
     * @param seconds Duration (s)
     * @return Formatted duration
     */
    public static String formatDurationMin(long seconds) {
        if (seconds >= 3600) {
            return formatDuration(seconds);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Return true if the current unit system is metric.
     *
     * @return Metric unit system
     */
    private static boolean isMetric() {
        return METRIC.equals(getCurrentUnitSystem());
    }
}
