/*
 * Gets device locations and serializes the recorded track. getLastKnownLocation returns a cached
 * fix with no waiting. requestLocation uses that fix when there is one, and otherwise subscribes
 * to live provider updates until one fix arrives. exportTrack reads the stored points from
 * PointsDao and applies two user preferences. It then builds the upload JSON: track metadata plus
 * a "path" array with one compact object per point.
 */
package com.lordavex.trackino.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.model.dao.PointsDao;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilities about geolocation.
 * 
 */
public class LocationUtil {
    /**
     * Receives exactly one result per request: a Location, or null when no provider is enabled.
     */
    public interface SingleLocationListener {
        void onLocationGained(Location location);
    }

    /**
     * Return the last known location from network or GPS providers.
     * 
     * @param context App context
     * @return A location
     * @throws SecurityException
     */
    public static Location getLastKnownLocation(Context context) throws SecurityException {
        // Returns null, not an exception, when fine-location permission is missing; GPS is
        // preferred, with network as the fallback.
        Location location = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission to get the user location
            return null;
        }
        // A GPS fix that is merely older still beats the network fix, because network is read only
        // when GPS has none.
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Export the current track to JSON.
     * 
     * @param context App context
     * @param activityType Activity type
     * @param trackTitle Track title
     * @param mood Mood
     * @throws Exception
     */
    public static String exportTrack(Context context, String activityType, String trackTitle, int mood) throws Exception {
        // Points come back in storage order; the first one supplies the reference time for the
        // time zone offset below.
        List<Point> points = PointsDao.list(context);
        
        // An unset or non-numeric preference yields 0, leaving elevations unchanged; a value of 5
        // turns an elevation of 120 into 125.
        int elevationCorrection = PreferenceUtil.getIntegerPreference(context, PreferenceUtil.PREF_ELEVATION_CORRECTION);
        // The boolean helper defaults to true, so speed is exported unless the user turned it off.
        boolean useGpsSpeed = PreferenceUtil.getBooleanPreference(context, PreferenceUtil.PREF_USE_GPS_SPEED);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("activity", activityType);
        if (trackTitle != null) {
            jsonObject.put("title", trackTitle);
        }
        // -1 is the "no mood chosen" sentinel, and the key is then omitted.
        if (mood != -1) {
            jsonObject.put("mood", mood);
        }
        jsonObject.put("deviceName", Build.MODEL + " (Android " + Build.VERSION.RELEASE + ") running Trackino " +
                ResourceUtil.getVersionName(context));
        if (!points.isEmpty()) {
            // The offset is in milliseconds and taken at the first point's instant, so daylight
            // saving applies; UTC+2 gives 7200000. The key is absent for an empty track.
            jsonObject.put("timeZone", TimeZone.getDefault().getOffset(points.get(0).getTime()));
        }
        JSONArray pathArray = new JSONArray();
        for (Point point : points) {
            JSONObject pointObject = new JSONObject();
            pointObject.put("l", point.getLat());
            pointObject.put("n", point.getLon());
            // Elevation correction is added to every point; the stored value itself is untouched.
            pointObject.put("e", point.getEle() + elevationCorrection);
            if (useGpsSpeed) {
                pointObject.put("s", point.getSpeed());
            }
            // Keys are single letters: l=lat, n=lon, e=elevation, s=speed, t=time, d=dilution.
            pointObject.put("t", point.getTime());
            pointObject.put("d", point.getDilution());
            pathArray.put(pointObject);
        }
        jsonObject.put("path", pathArray);

        return jsonObject.toString();
    }

    /**
     * Request a single location.
     * 
     * @param context Application context
     * @param singleLocationListener
     * @return LocationListener
     * @throws SecurityException
     */
    public static LocationListener requestLocation(Context context, final SingleLocationListener singleLocationListener) throws SecurityException {
        // Returns null both when the answer was delivered at once and when no provider is enabled.
        // Only a non-null return means updates are pending, and the caller can pass it to
        // removeUpdates to cancel.
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Try to get a last known location to return it fast
        Location currentLocation = getLastKnownLocation(context);
        // The cached fix is delivered synchronously, before this method returns.
        if (currentLocation != null) {
            singleLocationListener.onLocationGained(currentLocation);
            return null;
        } else {
            // Fetch current location from network or GPS provider
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With both providers off, the listener still gets a synchronous null so the caller
            // can stop waiting.
            if (!isNetworkEnabled && !isGpsEnabled) {
                // No location services enabled
                singleLocationListener.onLocationGained(null);
                return null;
            } else {
                // One listener is registered with both providers; the first fix from either one
                // wins. removeUpdates then unregisters it from both, so later fixes are not
                // delivered through it.
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        singleLocationListener.onLocationGained(location);
                        locationManager.removeUpdates(this);
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };
                if (isNetworkEnabled) {
                    // Zero minimum time and distance, so the first available update triggers
                    // delivery.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
                }
                if (isGpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
                }
                return listener;
            }
        }
    }
}
