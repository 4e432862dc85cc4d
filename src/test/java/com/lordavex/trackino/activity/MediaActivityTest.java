/*
 * Checks that the media viewer opens on the tapped photo and pages between photos. It signs in,
 * creates a track, uploads three PNG images to it through the app's API client, opens the track
 * screen, taps the second thumbnail and moves the viewer's pager both ways.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.StreamFragmentTest;
import com.lordavex.trackino.model.application.AppContext;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MediaActivityTest extends AppTestBase {

    @Test
    public void viewerOpensOnTappedPhotoAndPages() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        // Uses StreamFragmentTest's helper to create a track, and only the returned id is kept.
        String trackId = StreamFragmentTest.uploadTrack(48.85, 2.34, "HIKING", null, -1).getString("id");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Three uploads of the same bytes give the track three photos.
        for (int i = 0; i < 3; i++) {
            AppContext.getInstance().getApi(RuntimeEnvironment.getApplication()).media().add(trackId,
                    MultipartBody.Part.createFormData("file", "picture.jpg",
                            RequestBody.create(MediaType.parse("application/octet-stream"), png.toByteArray()))).execute();
        }

        TrackActivity track = TrackActivityTest.open(trackId);
        // Thumbnails load asynchronously, so the test waits until all three views exist.
        waitFor(() -> track.listPhotos.getChildCount() == 3);
        track.listPhotos.getChildAt(1).performClick();
        MediaActivity viewer = Robolectric.buildActivity(MediaActivity.class, shadowOf(track).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pagerMedia);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens at the tapped index, 1, and not at the first photo.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Idling the main looper lets the pager apply the change before its index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
