package com.lordavex.trackino.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lordavex.trackino.service.GPSLoggerService;

import java.util.List;

/**
 * Service utilities.
 * 
 */
public class ServiceUtil {
    /**
     * Check if a service is running.
     * 
     * @param context Application context
     * @param className Class name of the service
     * @return True if the service is running
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Check if a track is being recorded by the background tracking service.
     * 
     * @param context Application context
     * @return True if a track is being recorded
     */
    public static boolean isTrackRecording(Context context) {
        return isServiceRunning(context, GPSLoggerService.class.getName());
    }
}
