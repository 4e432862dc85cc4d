package com.lordavex.trackino;

import android.app.Application;

import com.lordavex.android.Log;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.util.PreferenceUtil;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application: starts the crash reporter and restores the last known user.
 * 
 */
@ReportsCrashes
public class TrackinoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The error reporter must exist before AppContext.setUserInfo attaches the user to it.
        // Without a form URI or mail address, reports are collected but sent nowhere.
        ACRA.init(this);

        // Restore the cached user info, so a logged in user stays logged in after a restart,
        // even without network
        String userInfoJson = PreferenceUtil.getStringPreference(this, PreferenceUtil.PREF_CACHED_USER_INFO_JSON);
        if (userInfoJson != null) {
            try {
                AppContext.getInstance().setUserInfo(this, new JSONObject(userInfoJson));
            } catch (JSONException e) {
                Log.e(TrackinoApplication.class.getSimpleName(), "Error restoring cached user info", e);
            }
        }
    }
}
