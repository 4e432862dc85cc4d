/*
 * Checks that the GPS logging service stores only fixes at least as accurate as the
 * minimum-accuracy preference, and stops storing when destroyed. Each fix goes through the test
 * helper fix, and the stored points are then read back with PointsDao.
 */
package com.lordavex.trackino.service;

import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.model.dao.PointsDao;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class GPSLoggerServiceTest extends AppTestBase {

    @Test
    public void storesFixesPreciseEnoughUntilDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fix is kept when its accuracy is 50 m or better, so the 50 m fix at 45.001 is stored
        // and the 80 m one is not.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_minAccuracy", "50").commit();
        PointsDao.createTable(app);
        ServiceController<GPSLoggerService> service = Robolectric.buildService(GPSLoggerService.class).create();

        fix(45.0, 2f, 10);
        // The short pauses space the fixes in time, so consecutive points are not at the same
        // instant.
        Thread.sleep(5);
        fix(45.0005, 2f, 80); // less accurate than 50 m: skipped
        Thread.sleep(5);
        fix(45.001, 2f, 50);
        List<Point> points = PointsDao.list(app);
        assertEquals(2, points.size());
        // Index 1 is the third fix, because the second was dropped; a 2 m/s fix is stored as 2 ×
        // 3.6 = 7.2 km/h.
        assertEquals(7.2, points.get(1).getSpeed(), 1e-4); // km/h
        assertEquals(12.5, points.get(1).getDilution(), 1e-9); // accuracy / 4

        service.destroy();
        fix(45.002, 2f, 5);
        // The fix after destroy adds nothing, so the count stays at the two earlier points.
        assertEquals(2, PointsDao.count(app));
    }

    @Test
    public void withoutLocationPermissionStopsItself() {
        // No location permission is granted in this test, so creating the service must stop it.
        ServiceController<GPSLoggerService> service = Robolectric.buildService(GPSLoggerService.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
