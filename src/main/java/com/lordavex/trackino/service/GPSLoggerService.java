package com.lordavex.trackino.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.util.PreferenceUtil;

/**
 * Track recording service: stores each GPS fix precise enough in the points database, from its
 * start to its stop.
 * 
 */
public class GPSLoggerService extends Service {
    /**
     * Notification ID of the running recording.
     */
    private static final int NOTIFICATION_ID = 2;
    
    /**
     * Notification channel of the running recording.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "gps_logger";
    
    /**
     * Last stored location.
     */
    private Location lastLocation;
    
    /**
     * Location manager.
     */
    private LocationManager locationManager;
    
    /**
     * GPS listener storing the fixes.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A minimum accuracy of 0 (not set) keeps every fix
            int minAccuracy = PreferenceUtil.getIntegerPreference(getApplicationContext(), PreferenceUtil.PREF_MIN_ACCURACY);
            if (minAccuracy > 0 && location.hasAccuracy() && location.getAccuracy() > minAccuracy) {
                Log.i("GPSLoggerService", "Fix skipped, accuracy " + location.getAccuracy() + " m");
                return;
            }
            PointsDao.addLocation(getApplicationContext(), location, lastLocation);
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Start listening to the GPS.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Nothing can be recorded without the location permission
            stopSelf();
            return;
        }
        
        // Keep recording while the application is in background
        startForeground(NOTIFICATION_ID, buildNotification());
        
        // Every fix is asked for, as soon as the GPS has it
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recreated by the system if killed, so the recording goes on
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stop listening to the GPS.
     */
    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * Build the notification shown while recording.
     * 
     * @return Notification
     */
    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getText(R.string.gps_logger_channel), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getText(R.string.gps_logger_notification_title))
                .setOngoing(true)
                .build();
    }
}
