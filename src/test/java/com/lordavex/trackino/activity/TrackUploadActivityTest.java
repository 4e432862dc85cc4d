/*
 * Tests the upload screen opened from the record screen after a walk is stored. Its figures,
 * chosen photos, title and mood end up in a pending track, the uploader service starts and the
 * recorded points are cleared. Further tests cover a track file that cannot be written, a visitor
 * sent to login, the mood drawing on a new screen, and discarding the recording. Images serves the
 * media store authority from an in-memory table, so photos added during the walk can be offered.
 * openUpload and confirm build the upload screen from the record screen's request and hand its
 * result back by hand.
 */
package com.lordavex.trackino.activity;

import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.openRecordScreen;
import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.storeWalk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.service.TrackUploaderService;
import com.lordavex.trackino.util.PreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "en-rGB")
public class TrackUploadActivityTest extends AppTestBase {

    /** The device's image store: an id, an orientation and the second each image was added. */
    public static class Images extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, so the table lasts only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, orientation INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query runs on the images table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri, so each image gets its own content uri.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Adds a photo to the media store, taken some seconds ago; returns its id. */
    public static long addPhoto(long secondsAgo) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000 before
        // subtracting.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - secondsAgo);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Opening this uri through the resolver yields a fresh three-byte stream on each call.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[] {1, 2, 3}));
        return ContentUris.parseId(uri);
    }

    /** From the record screen, opens the upload screen on the stored walk. */
    private static TrackUploadActivity openUpload(MainActivity main) {
        main.findViewById(R.id.btnUploadRecord).performClick();
        // peek leaves the request queued, so confirm can take it later.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        TrackUploadActivity upload = Robolectric.buildActivity(TrackUploadActivity.class, request).setup().get();
        GridView grid = upload.findViewById(R.id.addPhotoGridView);
        // The photo grid's adapter is set asynchronously.
        waitFor(() -> grid.getAdapter() != null);
        return upload;
    }

    /** Confirms, handing the result to the record screen. */
    private static void confirm(MainActivity main, TrackUploadActivity upload) {
        upload.findViewById(R.id.btnUpload).performClick();
        // The upload screen's result goes to the record screen by hand. Idling then lets the
        // record screen finish storing the track and starting the upload.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void figuresTitleMoodAndTrackPhotosStoredAsAPendingTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers Images under the media store authority so the content resolver's queries reach
        // it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        signIn("walker@example.org", "Walker", "password1");
        // Two photos, three hours and five minutes old. Only one is offered afterwards, as the
        // grid count shows.
        addPhoto(3 * 3600); // before the track
        long photo = addPhoto(300);
        storeWalk(45);
        PreferenceUtil.setLastActivity(context, "WALKING");
        MainActivity main = openRecordScreen();
        TrackUploadActivity upload = openUpload(main);
        assertTrue(texts(upload.getWindow().getDecorView()).containsAll(Arrays.asList("2.45 km", "0:29:20", "5.0 km/h")));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.facebookShareLayout).getVisibility());
        GridView grid = upload.findViewById(R.id.addPhotoGridView);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the single suggestion selects it for the track.
        grid.getAdapter().getView(0, null, grid).performClick();
        ((EditText) upload.findViewById(R.id.trackTitle)).setText("Morning walk");
        // mood_4 is saved as 3 in the JSON, one below the view's number.
        upload.findViewById(R.id.mood_4).performClick();
        confirm(main, upload);

        TrackDto pending = TracksDao.list(context).get(0);
        // The distance is kept in metres: 2446 m is 2.446 km, shown above rounded to 2.45 km.
        assertEquals(2446, pending.getDistance());
        assertEquals(Arrays.asList(photo), pending.getSelectedImages());
        JSONObject json = new JSONObject(pending.getJson());
        assertEquals("WALKING Morning walk 3", json.get("activity") + " " + json.get("title") + " " + json.get("mood"));
        // The recorded points are removed once the track is stored.
        assertEquals(0, PointsDao.count(context));
        assertEquals(TrackUploaderService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("Your track is being uploaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackThatCannotBeStoredKeepsItsPoints() throws Exception {
        storeWalk(3);
        MainActivity main = openRecordScreen();
        TrackUploadActivity upload = openUpload(main);
        // The app's files folder can't take the track file
        File files = main.getFilesDir();
        // The folder is emptied and deleted, and a plain file takes its path, so any write under
        // it fails. The track is not stored, and all three points stay.
        for (File file : files.listFiles()) {
            file.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        confirm(main, upload);
        assertEquals(0, TracksDao.count(main));
        assertEquals(3, PointsDao.count(main));
    }

    @Test
    public void visitorIsOfferedTheLoginAndNoFacebookForOtherActivities() {
        storeWalk(3);
        MainActivity main = openRecordScreen();
        TrackUploadActivity upload = openUpload(main);
        // The share layout is hidden here, where no one is signed in and no last activity was set.
        assertEquals(View.GONE, upload.findViewById(R.id.facebookShareLayout).getVisibility());
        confirm(main, upload);
        // The visitor's track is still stored before the account dialog appears.
        assertEquals(1, TracksDao.count(main));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Account needed", texts(dialog.getWindow().getDecorView()).get(0));
        // Accepting the dialog opens the login screen and finishes the main one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Native graphics mode is needed so drawing into the bitmap produces real pixels for getPixel
     * to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewUploadScreenShowsNoMoodPicked() {
        storeWalk(3);
        MainActivity main = openRecordScreen();
        // A mood is picked on one upload screen, then a second screen is opened; its mood_4 must
        // not show that earlier choice.
        openUpload(main).findViewById(R.id.mood_4).performClick();
        ImageView mood = openUpload(main).findViewById(R.id.mood_4);
        // The drawable is rendered to a 48x48 bitmap, and its centre pixel at (24, 24) is compared
        // with the colour expected when no mood is picked.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        mood.getDrawable().draw(new Canvas(bitmap));
        assertEquals(0xFF7CB342, bitmap.getPixel(24, 24));
    }

    @Test
    public void deleteItemDiscardsTheRecordedPoints() {
        storeWalk(3);
        TrackUploadActivity upload = openUpload(openRecordScreen());
        // The delete item asks for confirmation. Accepting removes every recorded point and closes
        // the screen.
        shadowOf(upload).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PointsDao.count(upload));
        assertTrue(upload.isFinishing());
    }
}
