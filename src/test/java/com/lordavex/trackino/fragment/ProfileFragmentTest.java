/*
 * Robolectric tests of the profile fragment that MainActivity shows at navigation index 2, run
 * against the server that AppTestBase provides. openProfile brings the fragment up, and list waits
 * until its post list has an adapter. pull triggers a pull to refresh the way the layout would,
 * and serverUserInfo reads the user's info straight from the server so that saved changes can be
 * checked. The tests cover the header figures, a track that was never uploaded, paging, refresh,
 * the cached stream when offline, and the picture and description updates.
 */
package com.lordavex.trackino.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.MainActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.ui.adapter.PostAdapter;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileFragmentTest extends AppTestBase {

    /**
     * Selects the third navigation item, index 2, and idles the main looper so that the fragment
     * shown in the container is in place before the activity is returned.
     */
    static MainActivity openProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ListView list(MainActivity activity) {
        // The fragment is looked up in R.id.container each time, so whichever fragment is shown
        // there is the one searched; the method then waits until an adapter has been set on the
        // list.
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listPost);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * A pull to refresh: the layout shows its indicator and calls its listener.
     */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        // The support SwipeRefreshLayout keeps its listener in the private field mListener, so the
        // field is read by reflection; if the field name differed, this would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static JSONObject serverUserInfo() throws Exception {
        // The request is executed synchronously on the calling thread, and its body is returned as
        // it came from the server, not from the app's stored copy.
        return AppContext.getInstance().getApi(RuntimeEnvironment.getApplication()).user().info().execute().body();
    }

    @Test
    public void profileShowsFiguresPendingTracksAndPages() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        for (int i = 0; i < 21; i++) {
            // One cycling track and 20 running ones; the assertion below expects the more frequent
            // activity, Running.
            StreamFragmentTest.uploadTrack(48.85, 2.34, i == 0 ? "CYCLING" : "RUNNING", null, -1);
        }
        // The stored user info is replaced with the server's copy taken after the 21 uploads.
        AppContext.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), serverUserInfo());
        // This track is written only to the local tracks table and is never sent to the server, so
        // the adapter places it right after the header.
        TrackDto pending = new TrackDto();
        pending.setId("pending-1");
        pending.setActivityId("WALKING");
        pending.setDate(System.currentTimeMillis());
        pending.setJson("{}");
        Context context = RuntimeEnvironment.getApplication();
        // The table is created before addTrack writes to it.
        TracksDao.createTable(context);
        TracksDao.addTrack(context, pending, false, false);

        MainActivity activity = openProfile();
        ListView list = list(activity);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> ((TextView) view.findViewById(R.id.txtTrackCount)).getText().toString().equals("21"));
        assertEquals("ANNA WALKER", ((TextView) view.findViewById(R.id.txtFullName)).getText().toString());
        assertEquals("Running", ((TextView) view.findViewById(R.id.txtPreferredActivity)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.txtDescription).getVisibility());

        // Header, the pending track, then 20 posts
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        // 22 = 1 header + 1 pending track + 20 posts on the first page; the 21st post comes only
        // with paging.
        assertEquals(22, adapter.getCount());
        assertTrue(adapter.getItem(1) instanceof TrackDto);
        // Position 1 is the pending track, and clicking it must open a dialog that says it was not
        // uploaded.
        list.performItemClick(null, 1, 1);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Track not uploaded"));
        ShadowDialog.getLatestDialog().dismiss();

        // Paging to the 21st post, straight to the end of the list
        list.setSelection(adapter.getCount() - 1);
        // Selecting the last row loads the second page, which raises the post count from 20 to 21.
        waitFor(() -> adapter.getPostCount() == 21);

        // Pull to refresh loads again: a new track shows
        StreamFragmentTest.uploadTrack(48.85, 2.34, "RUNNING", null, -1);
        SwipeRefreshLayout refresh = view.findViewById(R.id.listPostRefresh);
        pull(refresh);
        // The refresh counts as done when the list holds a new adapter that is back to a first
        // page of 20 posts and the count reads 22 with the new upload; the indicator must be off
        // by then.
        waitFor(() -> list.getAdapter() != adapter && ((PostAdapter) list.getAdapter()).getPostCount() == 20
                && ((TextView) view.findViewById(R.id.txtTrackCount)).getText().toString().equals("22"));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void offlineShowsCachedStream() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        StreamFragmentTest.uploadTrack(48.85, 2.34, "RUNNING", "Morning run", -1);
        ListView list = list(openProfile());
        waitFor(() -> ((PostAdapter) list.getAdapter()).getPostCount() == 1);

        // After one successful opening the server is stopped, so the second opening must still
        // show the one post without any network.
        server.stop();
        ListView offline = list(openProfile());
        waitFor(() -> ((PostAdapter) offline.getAdapter()).getPostCount() == 1);
    }

    @Test
    public void pictureIsCroppedAndUploadedAndDescriptionSaved() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        MainActivity activity = openProfile();
        list(activity);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();

        // Picture: the crop screen asks for an image, crops it and the fragment uploads it
        shadowOf(activity).clickMenuItem(R.id.item_update_profile_picture);
        // The menu item starts the cropper for a result, and that intent is replayed into a real
        // CropImageActivity, which in turn asks for an image to pick.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        Intent pick = shadowOf(cropper.get()).getNextStartedActivityForResult().intent;
        // A 300 by 200 PNG written to the cache directory is the picked image, and it is returned
        // to the cropper as a file Uri.
        File image = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The cropper finishes once it has the image, and its result code and intent are handed
        // back to the profile activity as the answer to the crop request.
        assertTrue(cropper.get().isFinishing());
        shadowOf(activity).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        // The upload is confirmed on the server, where the user's info gains a profileBigDocument;
        // the checked exception is wrapped because the condition cannot throw one.
        waitFor(() -> {
            try {
                return serverUserInfo().has("profileBigDocument");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The new picture is shown; Picasso batches its results on the (paused) clock
        ImageView picture = view.findViewById(R.id.profileImg);
        waitFor(() -> {
            // Each pass moves the paused clock on by 250 ms, so that the delayed batches are
            // delivered; the drawable is matched by its simple class name rather than by a class
            // reference.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        // Description: saved and shown, and an empty one clears and hides it
        TextView description = view.findViewById(R.id.txtDescription);
        // There are two rounds: a text is saved and shown, then the empty string clears and hides
        // it. For the empty case the server's description is null or absent, and isNull covers
        // both, so both map to null.
        for (String text : new String[] {"Trail runner", ""}) {
            shadowOf(activity).clickMenuItem(R.id.item_update_description);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(text);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> description.getText().toString().equals(text));
            assertEquals(text.isEmpty() ? View.GONE : View.VISIBLE, description.getVisibility());
            JSONObject info = serverUserInfo();
            assertEquals(text.isEmpty() ? null : text, info.isNull("description") ? null : info.getString("description"));
        }
    }
}
