package com.lordavex.trackino.listener;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Listener for track record.
 * 
 */
public class TrackRecordListener implements LocationListener {
  /**
   * Last {@link Location}.
   */
  private Location lastLocation;
  
  /**
   * Last {@link Location} date.
   */
  private long lastLocationDate = 0;
  
  /**
   * Is the GPS provider enabled?.
   */
  private boolean isProviderEnabled = true;

  /**
   * Current speed in km/h.
   */
  private double currentSpeed;
  
  @Override
  public void onLocationChanged(Location location) {
    // A null location is ignored and the previous fix is kept.
    if (location != null) {
      lastLocation = location;
      // Location speed is in m/s, and multiplying by 3.6 gives km/h, so 5 m/s becomes 18 km/h.
      currentSpeed = location.getSpeed() * 3.6d;
      // elapsedRealtime is monotonic and counts deep sleep, so wall clock changes do not affect
      // the freshness check.
      lastLocationDate = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    isProviderEnabled = false;
  }

  @Override
  public void onProviderEnabled(String provider) {
    isProviderEnabled = true;
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }
  
  /**
   * Returns true if a GPS fix was performed less than 10 seconds ago.
   * 
   * @return true if a recent GPS fix was done
   */
  public boolean isGpsFix() {
    // Before any fix lastLocationDate is 0, so this compares against time since boot.
    return SystemClock.elapsedRealtime() - lastLocationDate < 10000;
  }
  
  /**
   * Returns true if the GPS provider is enabled.
   * 
   * @return true if GPS is enabled
   */
  public boolean isProviderEnabled() {
    return isProviderEnabled;
  }

  /**
   * Returns the last {@link android.location.Location}.
   * 
   * @return the last location
   */
  public Location getLastLocation() {
    return lastLocation;
  }
  
  /**
   * Returns the current speed in km/h.
   * 
   * @return the current speed in km/h
   */
  public double getCurrentSpeed() {
    return currentSpeed;
  }
}
