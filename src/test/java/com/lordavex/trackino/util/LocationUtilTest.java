/*
 * Checks the track JSON that LocationUtil.exportTrack builds from a stored walk: the activity, an
 * optional mood and title, and for each path point the elevation, speed and dilution keys. The
 * second export changes two preferences to show how each one affects the path.
 */
package com.lordavex.trackino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.fragment.TrackRecordMainFragmentTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationUtilTest extends AppTestBase {

    @Test
    public void exportsThePathWithElevationCorrectionAndOptionalSpeedAndMood() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrackRecordMainFragmentTest.storeWalk(2);
        JSONObject json = new JSONObject(LocationUtil.exportTrack(context, "HIKING", "Up", 2));
        assertEquals("HIKING", json.getString("activity"));
        assertEquals(2, json.getInt("mood"));
        JSONObject point = json.getJSONArray("path").getJSONObject(1);
        // These are the values of the second path point under the default preferences.
        assertEquals(301, point.getDouble("e"), 1e-9);
        assertEquals(5, point.getDouble("s"), 1e-9);
        assertEquals(1.25, point.getDouble("d"), 1e-9);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_elevationCorrection", "-15").putBoolean("pref_useGpsSpeed", false).commit();
        json = new JSONObject(LocationUtil.exportTrack(context, "HIKING", null, -1));
        // A null title and a mood of −1 leave both keys out of the JSON.
        assertFalse(json.has("mood") || json.has("title"));
        point = json.getJSONArray("path").getJSONObject(1);
        assertEquals(286, point.getDouble("e"), 1e-9);
        assertFalse(point.has("s"));
    }
}
