// Replacement of the maker's utility library (not served): network state checks, upload mode from pref_uploadMode.
package com.lordavex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Utilities relative to the network connectivity.
 */
public class ConnectivityUtil {
    /**
     * Preference holding the upload mode.
     */
    private static final String PREF_UPLOAD_MODE = "pref_uploadMode";

    /**
     * Upload mode allowing only Wi-Fi (same value as the app's Constants.NETWORK_TYPE_WIFI_ONLY;
     * any other value, ALL_NETWORK included, allows every network).
     */
    private static final String NETWORK_TYPE_WIFI_ONLY = "WIFI_ONLY";

    /**
     * Return true if a network connection is available.
     *
     * @param context Context
     * @return Connectivity state
     */
    public static boolean checkConnectivity(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Return true if uploads are allowed now: connected, and on Wi-Fi when the user chose
     * Wi-Fi only uploads.
     *
     * @param context Context
     * @return Upload allowed
     */
    public static boolean checkUploadConditions(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }

        String uploadMode = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_UPLOAD_MODE, null);
        if (NETWORK_TYPE_WIFI_ONLY.equals(uploadMode)) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return true;
    }

    /**
     * Return the active network information.
     *
     * @param context Context
     * @return Active network, or null
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}
