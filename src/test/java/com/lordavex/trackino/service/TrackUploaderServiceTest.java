/*
 * Checks that the upload service sends a pending track and its photos to the stub API server,
 * removes the track from the pending table, and posts a notification. It also checks that the
 * track stays pending in Wi-Fi-only mode on a non-Wi-Fi network, or while the server is down, and
 * is sent on a later start. Each test signs in, stores a pending track with storePending, creates
 * the service, then polls the tracks table and reads the result back through the API stream.
 */
package com.lordavex.trackino.service;

import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.storeWalk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.activity.TrackUploadActivityTest;
import com.lordavex.trackino.apistub.ApiStubServer;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.util.LocationUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class TrackUploaderServiceTest extends AppTestBase {

    /** Stores the recorded walk as a pending track, as the record screen does on upload. */
    private static void storePending(List<Long> photos) throws Exception {
        // The walk is stored first so that exportTrack has recorded points to turn into the track
        // JSON.
        Context context = RuntimeEnvironment.getApplication();
        storeWalk(45);
        TrackDto track = new TrackDto();
        track.setId("pending-1");
        track.setActivityId("WALKING");
        track.setSelectedImages(photos);
        // The mood value 3 and the title are written into the exported JSON.
        track.setJson(LocationUtil.exportTrack(context, "WALKING", "Morning walk", 3));
        TracksDao.createTable(context);
        TracksDao.addTrack(context, track, false, false);
    }

    /** The newest track of the user's stream on the server. */
    private static JSONObject newestTrack(JSONObject user) {
        try {
            // This reads the user's stream through the app's API client and takes the track of its
            // first item.
            return AppContext.getInstance().getApi(RuntimeEnvironment.getApplication()).stream()
                    .stream(user.getString("id"), 20, 1).execute().body().getJSONArray("items").getJSONObject(0).getJSONObject("track");
        } catch (Exception e) {
            // Wrapping the checked exception lets this helper be called inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void sendsThePendingTrackAndItsPhotosThenNotifies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The Images provider is registered under the MediaStore authority so the photo added
        // below can be found there.
        Robolectric.setupContentProvider(TrackUploadActivityTest.Images.class, MediaStore.AUTHORITY);
        JSONObject user = signIn("walker@example.org", "Walker", "password1");
        storePending(Arrays.asList(TrackUploadActivityTest.addPhoto(60)));
        Robolectric.buildService(TrackUploaderService.class).create();
        // An empty pending table means the track upload has finished.
        waitFor(() -> TracksDao.count(context) == 0);

        JSONObject track = newestTrack(user);
        assertEquals("Morning walk", track.getString("title"));
        // Distance and duration are joined into one string so that one assertion checks both.
        assertEquals("2446 1760", track.getLong("distance") + " " + track.getLong("duration"));
        // The photo count is polled separately because it can reach the server after the track row
        // is gone.
        waitFor(() -> newestTrack(user).optInt("mediaCount") == 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the one the service posts after an upload.
        assertEquals("Track uploaded", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
    }

    @Test
    public void keptPendingOnMobileInWifiOnlyModeOrWhenTheServerIsDownThenSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn("walker@example.org", "Walker", "password1");
        storePending(Collections.<Long>emptyList());
        // The network in this part is not Wi-Fi, so Wi-Fi-only mode must keep the track pending.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_uploadMode", "WIFI_ONLY").commit();
        Robolectric.buildService(TrackUploaderService.class).create();
        settle();
        assertEquals(1, TracksDao.count(context));

        // On Wi-Fi, but the server is down: the failed upload stays pending
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This sets a connected Wi-Fi network, so only the stopped server stands in the way of the
        // upload.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.stop();
        Robolectric.buildService(TrackUploaderService.class).create();
        settle();
        assertEquals(1, TracksDao.count(context));

        // The next start of the service sends it
        server = new ApiStubServer().start();
        JSONObject user = signIn("walker@example.org", "Walker", "password1");
        Robolectric.buildService(TrackUploaderService.class).create();
        waitFor(() -> TracksDao.count(context) == 0);
        assertEquals("Morning walk", newestTrack(user).getString("title"));
    }
}
