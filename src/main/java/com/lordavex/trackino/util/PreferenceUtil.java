package com.lordavex.trackino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordavex.android.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities relative to preferences.
 *
 */
public class PreferenceUtil {
    public static final String PREF_UPLOAD_MODE = "pref_uploadMode";
    public static final String PREF_SHOW_SATELLITE = "pref_showSatellite";
    public static final String PREF_MIN_ACCURACY = "pref_minAccuracy";
    public static final String PREF_USE_GPS_SPEED = "pref_useGpsSpeed";
    public static final String PREF_ELEVATION_CORRECTION = "pref_elevationCorrection";
    public static final String PREF_NOTIF_NEW_TRACK = "pref_notifNewTrack";

    public static final String PREF_LAST_ACTIVITY = "pref_lastActivity2";
    public static final String PREF_LAST_STARTED_VERSION = "pref_lastStartedVersion";
    public static final String PREF_CACHED_ACTIVITY_JSON = "pref_cachedActivityJson2";
    public static final String PREF_CACHED_USER_INFO_JSON = "pref_cachedUserInfoJson2";
    public static final String PREF_CACHED_USER_STREAM_JSON = "pref_cachedUserStreamJson2";

    /**
     * Return a boolean preference.
     * Default is: true.
     * 
     * @param context Application context
     * @param preference Preference name
     * @return Preference value
     */
    public static boolean getBooleanPreference(Context context, String preference) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preference, true);
    }

    /**
     * Return a string preference.
     *
     * @param context Application context
     * @param preference Preference name
     * @return Preference value
     */
    public static String getStringPreference(Context context, String preference) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(preference, null);
    }
    /**
     * Return an integer preference.
     * Integer preferences can be encoded using strings or integers according to the context.
     * 
     * @param context Application context
     * @param preference Preference name
     * @return Preference value
     */
    public static int getIntegerPreference(Context context, String preference) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int value = 0;
        try {
            String s = sharedPreferences.getString(preference, "");
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
        } catch (ClassCastException e) {
            value = sharedPreferences.getInt(preference, 0);
        }
        return value;
    }

    /**
     * Set the preference as "last activity".
     *
     * @param context Application context
     * @param activityId Activity ID
     */
    public static void setLastActivity(Context context, String activityId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously before returning, unlike apply.
        sharedPreferences.edit().putString(PreferenceUtil.PREF_LAST_ACTIVITY, activityId).commit();
    }

    /**
     * Save cached user activities into preferences.
     *
     * @param context Application context
     * @param activityJson Activity JSON object
     */
    public static void setCachedActivityJson(Context context, JSONObject activityJson) {
        try {
            activityJson.put("time", new Date().getTime());
        } catch (JSONException e) {
            Log.e(PreferenceUtil.class.getSimpleName(), "Error caching activities", e);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(PreferenceUtil.PREF_CACHED_ACTIVITY_JSON, activityJson.toString()).commit();
    }

    /**
     * Return cached user activities from preferences.
     *
     * @param context Application context
     * @return JSONObject
     */
    public static JSONObject getCachedActivityJson(Context context) {
        String json = PreferenceUtil.getStringPreference(context, PreferenceUtil.PREF_CACHED_ACTIVITY_JSON);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Log.e("SelectActivity", "Error using cached activities", e);
            }
        }
        return new JSONObject();
    }

    /**
     * Save cached user info into preferences.
     *
     * @param context Application context
     * @param userInfoJson User info JSON object
     */
    public static void setCachedUserInfoJson(Context context, JSONObject userInfoJson) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A null object stores null, which removes the key.
        sharedPreferences.edit().putString(PreferenceUtil.PREF_CACHED_USER_INFO_JSON, userInfoJson != null ? userInfoJson.toString() : null).commit();
    }

    /**
     * Save cached user stream into preferences.
     *
     * @param context Application context
     * @param userStreamJson User stream JSON object
     */
    public static void setCachedUserStreamJson(Context context, JSONObject userStreamJson) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(PreferenceUtil.PREF_CACHED_USER_STREAM_JSON, userStreamJson != null ? userStreamJson.toString() : null).commit();
    }

    /**
     * Is it the first start of this version.
     * Check if the preference about this is lower than the current version code.
     *
     * @param context Application context
     * @return True if this is the first start for this version
     */
    public static boolean isFirstStartVersion(Context context) {
        int lastStartedVersion = PreferenceUtil.getIntegerPreference(context, PreferenceUtil.PREF_LAST_STARTED_VERSION);
        return lastStartedVersion < ResourceUtil.getVersionCode(context);
    }

    /**
     * Record the current version view.
     *
     * @param context Application context
     * @return Current version code
     */
    public static int setChangelogSeen(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = ResourceUtil.getVersionCode(context);
        sharedPreferences.edit().putInt(PreferenceUtil.PREF_LAST_STARTED_VERSION, versionCode).commit();

        return versionCode;
    }

    /**
     * Set the preference "show satellite map".
     *
     * @param context Application context
     * @param showSatellite true to show satellite
     */
    public static void setShowSatellite(Context context, boolean showSatellite) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PreferenceUtil.PREF_SHOW_SATELLITE, showSatellite).commit();
    }

    /**
     * Reset the user cache in preferences.
     *
     * @param context Application context
     */
    public static void resetUserCache(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_LAST_ACTIVITY, null);
        editor.putString(PREF_CACHED_ACTIVITY_JSON, null);
        editor.putString(PREF_CACHED_USER_INFO_JSON, null);
        editor.putString(PREF_CACHED_USER_STREAM_JSON, null);
        editor.commit();
    }
}
