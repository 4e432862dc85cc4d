/*
 * Exercises the record screen: totals for a stored walk, the start button's resume, reset and stop
 * paths, the GPS-disabled dialog, redrawing after page views are recreated, and the camera menu
 * item. Its public helpers are shared with the map, performance and computation tests. storeWalk
 * writes rows straight into LOCATION_POINTS, and openRecordScreen builds a focused activity with
 * the permissions granted. setRecording makes the activity manager list the logger service, fix
 * pushes a location through the shadow location manager, and pass advances both the wall clock and
 * the main looper.
 */
package com.lordavex.trackino.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Window;
import android.widget.TextView;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.MainActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.service.GPSLoggerService;
import com.lordavex.trackino.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * In this British English locale distances show in kilometres; the en-rUS case in the performance
 * test shows miles.
 */
@Config(qualifiers = "en-rGB")
public class TrackRecordMainFragmentTest extends AppTestBase {

    /** Opens the record pages, with the location permission, focused as on a device. */
    public static MainActivity openRecordScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the activity is built avoids the runtime permission request that the
        // first test sees when it builds the activity without the grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The logger service as the activity manager reports it. */
    public static void setRecording() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the service component is filled in; setServices replaces the whole list that the
        // shadow activity manager reports.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, GPSLoggerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** A GPS fix from the device's location manager, delivered to the listeners. */
    public static void fix(double latitude, float speed, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // Longitude matches storeWalk's 6, so fixes and stored points line up due north and their
        // spacing comes from latitude alone.
        location.setLongitude(6.0);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // The looper is drained so that work the listeners post to the main thread has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets seconds pass on the wall clock (points) and on the main looper (refreshes). */
    public static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // Thread.sleep moves the wall clock used for point timestamps; idleFor moves the
            // looper's own clock, which sleeping leaves alone, so delayed refreshes fire.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Stores a walk at 5 km/h as recorded until now: a point every 40 s, 55.6 m on, 1 m up. */
    public static void storeWalk(int points) {
        Context context = RuntimeEnvironment.getApplication();
        PointsDao.createTable(context);
        SQLiteDatabase db = AppContext.getInstance().getDatabase(context);
        // Starting points × 40 s back puts the last point 40 s before now; for 45 points the first
        // lies 1800 s, that is 30 min, back.
        long start = System.currentTimeMillis() - points * 40000L;
        for (int i = 0; i < points; i++) {
            // Latitude steps 0.0005° (about 55.6 m) and altitude 1 m per point; for 45 points, 44
            // gaps of 40 s give 2446 m in 1760 s, or 1.39 m/s, which is 5.0 km/h.
            db.execSQL("INSERT INTO LOCATION_POINTS (GMTTIMESTAMP, LATITUDE, LONGITUDE, ALTITUDE, ACCURACY, SPEED) VALUES (?, ?, 6, ?, 5, 5)",
                    new Object[] {start + i * 40000L, 45.0 + i * 0.0005, 300.0 + i});
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Presses a button of the most recent dialog, then drains the looper so any work its click
        // handler posts has run.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksForLocationThenResumesAStoredWalkRecordsFixesAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeWalk(45);
        // With WALKING as the last activity, calories use walking power: about 4.45 × 75 kg × 1760
        // s / 3600 ≈ 163, as the computation helper test also works out.
        PreferenceUtil.setLastActivity(app, "WALKING");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Without the location grant, the activity asks for fine location on creation; the test
        // then answers as the system would, since no permission dialog appears under Robolectric.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        // The map's my-location layer is on once the permission is held.
        assertTrue(TrackRecordMapFragmentTest.showMap(main).isMyLocationEnabled());
        assertEquals("2.45 km", text(main, R.id.txtDistance));
        assertEquals("5.0 km/h", text(main, R.id.txtAvgSpeed));
        assertEquals("163kcal", text(main, R.id.txtCalories));

        // Stored points: reset or resume; resume records on top of them
        main.findViewById(R.id.btnStartRecord).performClick();
        // Neutral resumes the stored walk and keeps its 45 points; the reset test uses positive,
        // which deletes them.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(GPSLoggerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The shadow only records the start, so creating the service here runs its onCreate and
        // lets the fixes below be logged.
        Robolectric.buildService(GPSLoggerService.class).create();
        setRecording();
        for (int i = 0; i < 3; i++) {
            // Each fix lies 0.000027° (about 3 m) further north than the last, starting just past
            // the last stored latitude 45.022, at 1.4 m/s, which shows as 5.0 km/h.
            fix(45.0224 + i * 0.000027, 1.4f, 5);
            pass(2);
        }
        // 45 stored points plus one per fix.
        assertEquals(48, PointsDao.count(app));
        assertEquals("GPS fix acquired", text(main, R.id.txtRecordStatus));
        assertEquals("5.0 km/h", text(main, R.id.txtCurrentSpeed));
        // The first stored point lies 45 × 40 s = 30 min before the fixes, and only a few seconds
        // of pass have gone by since.
        assertTrue(text(main, R.id.txtDuration).startsWith("0:30:"));

        // A second tap while recording stops the logger service.
        main.findViewById(R.id.btnStartRecord).performClick();
        assertEquals(GPSLoggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pagesWhoseViewsAreRecreatedRefreshAgain() throws Exception {
        storeWalk(45);
        MainActivity main = openRecordScreen();
        TrackRecordMapFragmentTest.showMap(main);
        FragmentManager manager = main.getSupportFragmentManager();
        // Copied so the same pages can be reattached after the detach loop.
        List<Fragment> pages = new ArrayList<>(manager.getFragments());
        for (Fragment page : pages) {
            manager.beginTransaction().detach(page).commitNow();
        }
        // Two seconds of refresh ticks pass while every page is detached and so has no view.
        pass(2);
        for (Fragment page : pages) {
            manager.beginTransaction().attach(page).commitNow();
        }
        // The walk goes on
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(45.0225);
        next.setLongitude(6);
        // Written straight to the store, 0.0005° past the last stored latitude 45.022, which is
        // one more 55.6 m step.
        PointsDao.addLocation(main, next, null);
        pass(2);
        // 46 is the 45 stored points plus this one, drawn by the recreated map page; the distance
        // grows from 2446 m to about 2502 m, shown as 2.50 km.
        assertEquals(46, TrackRecordMapFragmentTest.showMap(main).getPolylines().get(0).getPoints().size());
        assertEquals("2.50 km", text(main, R.id.txtDistance));
    }

    @Test
    public void resetDiscardsStoredPointsAndGpsOffOffersSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored points make the start button ask before recording.
        storeWalk(2);
        MainActivity main = openRecordScreen();
        main.findViewById(R.id.btnStartRecord).performClick();
        // Positive resets: the stored points are deleted, and recording still starts.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, PointsDao.count(app));
        assertNotNull(shadowOf(app).getNextStartedService());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the start button shows the GPS-disabled dialog instead of starting the
        // service.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.btnStartRecord).performClick();
        assertEquals("GPS disabled", texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        // getNextStartedService consumed the earlier start, so null here means this tap started
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());
        click(AlertDialog.BUTTON_POSITIVE);
        // Positive on that dialog opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraItemOnlyWhenACameraAppExists() {
        MainActivity main = openRecordScreen();
        MenuBuilder menu = new MenuBuilder(main);
        // With no activity resolving the still-camera intent, the options menu leaves out the
        // camera item.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(menu.findItem(R.id.camera));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), camera);
        // A fresh menu is filled again now that the package manager resolves the camera intent to
        // the registered entry.
        menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.camera));
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(main).getNextStartedActivity().getAction());
    }
}
