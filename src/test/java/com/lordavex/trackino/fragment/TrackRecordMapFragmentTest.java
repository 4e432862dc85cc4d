/*
 * Tests the map page of the record screen. Its path polyline gains one point per fix, its overlay
 * shows current speed and distance, and the satellite menu item switches the map type and stores
 * the choice. showMap moves the pager to page 1 and asks the map fragment inside each
 * TrackRecordMapFragment for its map. It drains the looper so the async callback has filled the
 * result, and returns null when no such page exists. Fixes and waiting come from the record screen
 * test's helpers.
 */
package com.lordavex.trackino.fragment;

import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.fix;
import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.openRecordScreen;
import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.MainActivity;
import com.lordavex.trackino.service.GPSLoggerService;
import com.lordavex.trackino.ui.TrackinoMapFragment;
import com.lordavex.trackino.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@Config(qualifiers = "en-rGB")
public class TrackRecordMapFragmentTest extends AppTestBase {

    /** Shows the map page of the record screen and returns its map. */
    static GoogleMap showMap(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, because the lambda can only write into an effectively final local.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrackRecordMapFragment) {
                ((TrackinoMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapfragment)).getMapAsync(m -> map[0] = m);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void pathGrowsAsFixesArriveWithSpeedAndDistance() throws Exception {
        MainActivity main = openRecordScreen();
        GoogleMap map = showMap(main);
        Polyline path = map.getPolylines().get(0);
        assertEquals(0, path.getPoints().size());

        // Created directly so the logger runs and stores the fixes that follow.
        Robolectric.buildService(GPSLoggerService.class).create();
        fix(45.0, 1.4f, 5);
        pass(1);
        assertEquals(1, path.getPoints().size());
        // 0.0001° north is about 11 m, shown as 0.01 km; 1.4 m/s shows as 5.0 km/h.
        fix(45.0001, 1.4f, 5);
        pass(1);
        assertEquals(2, path.getPoints().size());
        assertEquals("5.0 km/h", ((TextView) main.findViewById(R.id.txtCurrentSpeedMap)).getText().toString());
        assertEquals("0.01 km", ((TextView) main.findViewById(R.id.txtDistanceMap)).getText().toString());
    }

    @Test
    public void satelliteItemTogglesAndIsRemembered() {
        MainActivity main = openRecordScreen();
        GoogleMap map = showMap(main);
        // With no stored preference the map starts in hybrid mode.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(main).clickMenuItem(R.id.map);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(PreferenceUtil.getBooleanPreference(RuntimeEnvironment.getApplication(), "pref_showSatellite"));
        // A new record screen reads the stored preference and starts in normal mode.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, showMap(openRecordScreen()).getMapType());

        // A map page whose map is not ready yet leaves the item
        TrackRecordMapFragment page = TrackRecordMapFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, page).commitNow();
        // By the Android convention, false means the item was not handled, so normal menu
        // processing goes on.
        assertFalse(page.onOptionsItemSelected(new RoboMenuItem(R.id.map)));
    }
}
