package com.lordavex.trackino.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordavex.trackino.R;

import java.util.Locale;

/**
 * Utilities relative to resources.
 * 
 */
public class ResourceUtil {
    /**
     * Return the translated name of an activity from its ID.
     *
     * @param context Application context
     * @param activityId Activity ID
     * @return String
     */
    public static String getActivityName(Context context, String activityId) {
        if (activityId == null || activityId.length() == 0) {
            return "";
        }
        
        int resourceId = context.getResources().getIdentifier("activity_" + activityId, "string", context.getPackageName());
        if (resourceId != 0) {
            return context.getResources().getString(resourceId);
        } else {
            return activityId;
        }
    }

    /**
     * Return the resource ID of the post summary.
     * 
     * @param context Application context
     * @param activityId Activity ID
     * @return Resource ID
     */
    public static int getPostSummary(Context context, String activityId) {
        return context.getResources().getIdentifier("post_summary_" + activityId, "string", context.getPackageName());
    }

    /**
     * Get current version name.
     * 
     * @param context Application context
     * @return Current version name
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Get current version code.
     * 
     * @param context Application context
     * @return Current version code
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Return the drawable of the activity marker.
     * 
     * @param context Application context
     * @param activityType Activity type
     * @return Resource
     */
    public static int getActivityDrawable(Context context, String activityType) {
        if (activityType == null || activityType.length() == 0) {
            return R.drawable.marker_other;
        }
        int markerId = context.getResources().getIdentifier("marker_" + activityType.toLowerCase(Locale.US), "drawable", context.getPackageName());
        if (markerId == 0) {
            markerId = R.drawable.marker_other;
        }
        return markerId;
    }

    /**
     * Return the changelog of a given version.
     * 
     * @param context Application context
     * @param version Version code
     * @return Version changelog
     */
    public static String getVersionChangelog(Context context, int version) {
        int resourceId = context.getResources().getIdentifier("changelog_version_" + version, "string", context.getPackageName());
        if (resourceId == 0) {
            return "";
        }
        return context.getResources().getString(resourceId);
    }
}
