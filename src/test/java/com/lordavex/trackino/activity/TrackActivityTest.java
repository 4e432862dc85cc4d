/*
 * Tests the track screen in three parts: figures, likes and comments as seen by another user; the
 * owner's photo, edit and delete actions; and the share link, full map and performance screens it
 * opens. open builds the screen and waits until its track, comment and media data have all loaded,
 * since each load arrives separately. tracks gives direct access to the track API, so a test can
 * check what the server holds after each UI action. menu finds the toolbar by a depth-first walk
 * of the view tree, and contextItem picks the single entry of a context menu and confirms its
 * dialog. The helpers are static and package-private, so other tests in the package can call them.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.support.v7.widget.ShareActionProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.StreamFragmentTest;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.service.TrackService;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackActivityTest extends AppTestBase {

    static TrackActivity open(Intent intent) {
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        // All three fields are filled by separate asynchronous loads; asserting before all are
        // non-null would race with them.
        waitFor(() -> activity.trackData != null && activity.commentData != null && activity.mediaData != null);
        return activity;
    }

    static TrackActivity open(String trackId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class)
                .putExtra("com.lordavex.trackino.trackId", trackId));
    }

    static TrackService tracks() {
        // Calls run as whichever user is signed in when they are made. That is how the like sent
        // before the second sign-in counts as the owner's.
        return AppContext.getInstance().getApi(RuntimeEnvironment.getApplication()).track();
    }

    // The options menu is held by the sliding screen's toolbar
    static Menu menu(Activity activity) {
        // Idling first lets pending work on the main looper finish before the toolbar's menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar(activity.getWindow().getDecorView()).getMenu();
    }

    private static Toolbar toolbar(View view) {
        // Depth-first search: the first Toolbar found in child order wins, and null means the
        // subtree has none. The loop condition also stops at leaf views, which are not ViewGroups.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar toolbar = toolbar(((ViewGroup) view).getChildAt(i));
            if (toolbar != null) {
                return toolbar;
            }
        }
        return null;
    }

    @Test
    public void trackShowsFiguresLikesAndComments() throws Exception {
        // The owner's id is kept to check the profile intent later.
        String annaId = signIn("anna@example.com", "Anna Walker", "password1").getString("id");
        String trackId = StreamFragmentTest.uploadTrack(48.85, 2.34, "CYCLING", "Evening ride", 2).getString("id");
        tracks().createLike(trackId).execute();
        // A second user signs in to view the owner's track, so every owner-only action should be
        // hidden.
        signIn("bob@example.com", "Bob Rider", "password2");

        TrackActivity activity = open(trackId);
        String text = texts(activity.trackDataView.getRootView()).toString();
        // The collected screen text is the assertion message, so a failure shows what was on
        // screen.
        assertTrue(text, text.contains("Evening ride") && text.contains("Fine") && text.contains("CYCLING"));
        assertTrue(text, activity.txtSummary.getText().toString().contains("Anna Walker"));
        assertEquals("1.00 mi", activity.txtDistance.getText().toString());
        Menu menu = menu(activity);
        // A viewer who is not the owner sees none of the three owner actions.
        assertFalse(menu.findItem(R.id.btnAddPhoto).isVisible() || menu.findItem(R.id.btnEditTrack).isVisible()
                || menu.findItem(R.id.btnDeleteTrack).isVisible());

        // Like and unlike, then the list of who likes it opens a profile
        assertEquals("1 people like this", activity.txtLikes.getText().toString());
        // The label changes at once on click. The wait after it checks that the server's like
        // count caught up.
        activity.btnLike.performClick();
        assertEquals("You and 1 people like this", activity.txtLikes.getText().toString());
        waitFor(() -> likeCount(trackId) == 2);
        activity.btnLike.performClick();
        assertEquals("1 people like this", activity.txtLikes.getText().toString());
        waitFor(() -> likeCount(trackId) == 1);
        // updateLikes is called directly to reach texts the server data cannot produce here. The
        // user liking with no others gives "You like this", and nobody liking hides the label.
        activity.updateLikes(null, 0, true);
        assertEquals("You like this", activity.txtLikes.getText().toString());
        activity.updateLikes(null, 0, false);
        assertEquals(View.GONE, activity.txtLikes.getVisibility());
        // Restores the real likes array with one liker, so the dialog opened next has a row.
        activity.updateLikes(activity.trackData.getJSONArray("likes"), 1, false);
        activity.txtLikes.performClick();
        AlertDialog likes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Anna Walker]", texts(likes.getListView()).toString());
        // Choosing that row starts the profile screen with the liker's user id.
        shadowOf(likes.getListView()).performItemClick(0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(annaId, profile.getStringExtra("com.lordavex.trackino.userId"));

        // Comments: an empty one is refused, a real one added, then deleted through the context menu
        activity.btnAddComment.performClick();
        // An empty comment is refused with a toast.
        assertEquals("Write a comment first.", ShadowToast.getTextOfLatestToast());
        activity.txtAddComment.setText("Nice ride");
        activity.btnAddComment.performClick();
        ListView comments = activity.listComments;
        waitFor(() -> comments.getAdapter().getCount() == 1);
        // The server is queried to confirm the comment was stored, not only shown.
        assertEquals(1, tracks().getComments(trackId).execute().body().getJSONArray("items").length());
        // Idling lets the list lay out its row before the long click reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        comments.getChildAt(0).performLongClick();
        contextItem("Delete the comment");
        waitFor(() -> comments.getAdapter().getCount() == 0);
        assertEquals(0, tracks().getComments(trackId).execute().body().getJSONArray("items").length());
    }

    // Picks the item of the context menu shown, then confirms
    static void contextItem(String title) {
        // The context menu is a framework AlertDialog while the confirmation is the support one,
        // hence the two casts. The menu must hold exactly the given title, since its texts are
        // compared to a one-element list.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[" + title + "]", texts(menu.getListView()).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownerAddsOpensAndDeletesPhotosEditsAndDeletes() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        String trackId = StreamFragmentTest.uploadTrack(48.85, 2.34, "CYCLING", null, -1).getString("id");
        TrackActivity activity = open(trackId);
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.btnAddPhoto).isVisible() && menu.findItem(R.id.btnEditTrack).isVisible()
                && menu.findItem(R.id.btnDeleteTrack).isVisible());
        // With no title given at upload, the title view is hidden.
        assertEquals(View.GONE, activity.titleView.getVisibility());

        // Add two photos from the picker; a tap opens the viewer on it
        File image = new File(activity.getCacheDir(), "photo.png");
        // A real 40x30 PNG is written to the cache folder, so the picker's answer points at a
        // readable image file.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each round opens the picker, answers it with the file's URI and waits for the strip to
        // grow to i photos. count copies i because a lambda can capture only an effectively final
        // variable.
        for (int i = 1; i <= 2; i++) {
            activity.onOptionsItemSelected(menu.findItem(R.id.btnAddPhoto));
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            int count = i;
            waitFor(() -> activity.listPhotos.getChildCount() == count);
        }
        // The second photo opens the media viewer with the id of the second media item, so the
        // strip follows mediaData's order.
        activity.listPhotos.getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(activity.mediaData.getJSONArray("items").getJSONObject(1).getString("id"),
                viewer.getStringExtra("com.lordavex.trackino.media"));
        activity.listPhotos.getChildAt(0).performLongClick();
        contextItem("Delete the photo");
        waitFor(() -> activity.listPhotos.getChildCount() == 1);
        // The server also holds just one photo after the delete.
        assertEquals(1, AppContext.getInstance().getApi(activity).media().get(trackId).execute().body().getJSONArray("items").length());

        // Edit: title, description, activity and mood, then the track is reloaded
        activity.onOptionsItemSelected(menu.findItem(R.id.btnEditTrack));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        TrackEditActivity editor = Robolectric.buildActivity(TrackEditActivity.class, edit).setup().get();
        editor.txtTitle.setText("Sunday loop");
        editor.txtDescription.setText("With friends");
        editor.mood5.performClick();
        // An UP event on the activity field starts the chooser for a result. The chooser is never
        // built; its answer is injected straight into the editor.
        editor.txtActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("com.lordavex.trackino.activity", "MOUNTAINBIKING"));
        editor.btnEditTrack.performClick();
        // The editor's result is delivered to the track screen by hand, and that starts the reload
        // awaited below.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> activity.titleTextView.getText().toString().equals("Sunday loop"));
        JSONObject track = tracks().get(trackId).execute().body();
        assertEquals("With friends", track.getString("description"));
        assertEquals("MOUNTAINBIKING", track.getJSONObject("activity").getString("name"));
        // mood5 is stored as 4, one below the view's number.
        assertEquals(4, track.getInt("mood"));
        // After the reload the mood text shows the label for mood 5.
        waitFor(() -> activity.trackMoodTextView.getText().toString().equals(activity.getString(R.string.track_mood_5)));

        // Delete after confirming closes the screen
        activity.onOptionsItemSelected(menu.findItem(R.id.btnDeleteTrack));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once confirmed, the screen finishes, and the server then answers 404 for the track.
        waitFor(activity::isFinishing);
        assertEquals(404, tracks().get(trackId).execute().code());
    }

    @Test
    public void shareLinkOpensTrackAndMapAndPerformanceShowIt() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        String trackId = StreamFragmentTest.uploadTrack(48.85, 2.34, "RUNNING", "Lunch run", -1).getString("id");
        TrackActivity activity = open(trackId);
        menu(activity);
        // The share provider keeps its intent in its (package-private) chooser model
        Class<?> chooser = Class.forName("android.support.v7.widget.ActivityChooserModel");
        // Reflection reaches the model's get and getIntent, which are not public. The model is
        // keyed by the provider's default share history file name.
        Method get = chooser.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = chooser.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the app URL followed by the hash-bang track path and the track id.
        assertEquals(activity.getString(R.string.app_url) + "/#!/track/" + trackId, link);

        // The link opens the track screen on that track
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager resolves a browsable VIEW of the link to TrackActivity, so the
        // manifest's filter matches such links.
        assertEquals(TrackActivity.class.getName(),
                activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // An explicit class is set on the intent to build the screen. Its title shows the linked
        // track has loaded.
        TrackActivity linked = open(view.setClassName(activity, TrackActivity.class.getName()));
        assertEquals("Lunch run", linked.titleTextView.getText().toString());

        // The full map: the path with start and end markers
        activity.photoTouchOverlay.performClick();
        // Tapping the overlay over the photo starts the map screen with the intent read here.
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        TrackMapActivity mapActivity = Robolectric.buildActivity(TrackMapActivity.class, mapIntent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.mapfragment)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
        assertEquals(30, map[0].getPolylines().get(0).getPoints().size());
        // The first marker sits at the start latitude passed to uploadTrack.
        assertEquals(48.85, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        // A route without points: an empty map
        TrackMapActivity empty = Robolectric.buildActivity(TrackMapActivity.class,
                new Intent(mapIntent).putExtra("com.lordavex.trackino.path", "[]")).setup().get();
        // The same intent with an empty path array. Forcing a layout and idling runs the map
        // setup, and the screen must stay open.
        empty.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.isFinishing());

        // Performance: speed and elevation graph, split bars
        activity.performanceButton.performClick();
        TrackPerformanceActivity performance = Robolectric.buildActivity(TrackPerformanceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Speed and elevation may sit on either scale, so the series on both scales are counted
        // together.
        assertEquals(2, performance.graph.getSeries().size() + performance.graph.getSecondScale().getSeries().size());
        assertEquals(1, performance.splitGraph.getData().getEntryCount());
    }

    private static int likeCount(String trackId) {
        try {
            // execute and getJSONArray throw checked exceptions; any failure is rethrown
            // unchecked, so the method declares none.
            return tracks().get(trackId).execute().body().getJSONArray("likes").length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
