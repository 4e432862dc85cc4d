/*
 * Robolectric tests of the stream fragment, which lists nearby posts and marks them on a map, run
 * against the server that AppTestBase provides. uploadTrack creates server-side tracks the way a
 * recorded track would be created, and the other test classes use it as well. openStream places
 * the device near Paris and shows the stream, and map waits for the map that the fragment delivers
 * asynchronously. The tests check paging with matching markers, reloads after a camera move or
 * after the view is recreated, info windows, the satellite toggle, picture reuse in recycled rows
 * and the retry after a failure.
 */
package com.lordavex.trackino.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.MainActivity;
import com.lordavex.trackino.activity.TrackActivity;
import com.lordavex.trackino.model.application.ApiHelper;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.ui.adapter.PostAdapter;
import com.lordavex.trackino.util.LocationUtil;
import com.lordavex.trackino.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StreamFragmentTest extends AppTestBase {

    /**
     * Records a track of the signed-in user as the app does (points through PointsDao, exported by
     * LocationUtil.exportTrack) and uploads it as TrackUploaderService does; returns the track JSON.
     * The fixes are stored within milliseconds here, so their times are spread 10 s apart as a
     * walk would have them: the server only samples the path every 30 s.
     */
    public static JSONObject uploadTrack(double latitude, double longitude, String activity, String title, int mood) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The table is created first and a new track is started, so that the points below belong
        // to this track alone.
        PointsDao.createTable(context);
        PointsDao.startNewTrack(context);
        Location last = null;
        // 30 points heading north by 0.0005 degrees of latitude each, with the altitude cycling
        // from 100 to 106; each point is added together with the one before it.
        for (int i = 0; i < 30; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude + i * 0.0005);
            location.setLongitude(longitude);
            location.setAltitude(100 + i % 7);
            location.setAccuracy(5);
            location.setSpeed(5);
            PointsDao.addLocation(context, location, last);
            last = location;
        }
        JSONObject json = new JSONObject(LocationUtil.exportTrack(context, activity, title, mood));
        JSONArray path = json.getJSONArray("path");
        // The path times are respaced from the first time onward, so with 30 points t runs from
        // start to start + 290000 ms.
        long start = path.getJSONObject(0).getLong("t");
        for (int i = 0; i < path.length(); i++) {
            path.getJSONObject(i).put("t", start + i * 10000L);
        }
        // The JSON is gzipped in memory, and the stream is closed before the bytes are read so
        // that the gzip trailer is written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.toString().getBytes());
        }
        // The gzipped JSON is sent as the part named data with the file name track.tar.gz, next to
        // two form fields that are both "false".
        MultipartBody.Part body = MultipartBody.Part.createFormData("data", "track.tar.gz",
                RequestBody.create(MediaType.parse("application/gzip"), bytes.toByteArray()));
        return AppContext.getInstance().getApi(context).track().create(RequestBody.create(MultipartBody.FORM, "false"),
                RequestBody.create(MultipartBody.FORM, "false"), body).execute().body();
    }

    /**
     * Main screen on the stream, the device's last known location near Paris.
     */
    static MainActivity openStream() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a current location at 48.86, 2.35 is simulated before the
        // activity is built, so the stream starts from that position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigation index 1 is the stream, and idling lets the fragment come up before the
        // activity is returned.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    static GoogleMap map(StreamFragment fragment) {
        // getMapAsync answers through a callback, so a one-element array carries the map out while
        // waitFor polls until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapfragment)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void streamShowsRegionPostsAndMarkers() throws Exception {
        signIn("anna@example.com", "Anna Walker", "password1");
        for (int i = 0; i < 21; i++) {
            // Anna's 21 tracks are spread 0.001 degrees apart near 48.85, 2.34, while Bob's single
            // track at 45.76, 4.83 lies far away; the expected 21 posts leave his track out.
            uploadTrack(48.85 + i * 0.001, 2.34, "RUNNING", null, -1);
        }
        signIn("bob@example.com", "Bob Rider", "password2");
        uploadTrack(45.76, 4.83, "CYCLING", null, -1);

        MainActivity activity = openStream();
        StreamFragment fragment = (StreamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TextView count = fragment.getView().findViewById(R.id.txtStream);
        waitFor(() -> count.getText().toString().equals("21 posts"));
        ListView list = fragment.getView().findViewById(R.id.listPost);
        GoogleMap map = map(fragment);
        // The first page holds 20 rows and one marker per post.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(20, map.getMarkers().size());

        // Scrolling to the end loads the next page, and its marker
        list.setSelection(19);
        waitFor(() -> map.getMarkers().size() == 21);
        // Every marker title must be the id of a listed post, and each id may be matched only
        // once.
        Set<String> postIds = new HashSet<>();
        JSONArray posts = ((PostAdapter) list.getAdapter()).getPosts();
        for (int i = 0; i < posts.length(); i++) {
            postIds.add(posts.getJSONObject(i).getString("id"));
        }
        for (Marker marker : map.getMarkers()) {
            assertTrue(postIds.remove(marker.getTitle()));
        }

        // A camera move brings a fresh first page, whose end loads the next page again
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.8601, 2.35)));
        // The camera move brings the list back to a first page of 20, and reaching its end loads
        // the 21st post again.
        waitFor(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 21);

        // A new view of the fragment has a new map, with the markers of its posts
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        GoogleMap newMap = map(fragment);
        waitFor(() -> newMap.getMarkers().size() == 20);

        // Info window: the post summary, and a tap opens the track
        Marker marker = newMap.getMarkers().get(0);
        // The info window texts are joined with | so that a failed assertion shows them all.
        String text = String.join("|", texts(newMap.getInfoWindowView(marker)));
        assertTrue(text, text.contains("Anna Walker"));
        newMap.clickInfoWindow(marker);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), opened.getComponent().getClassName());

        // Satellite toggle (satellite by default)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, newMap.getMapType());
        shadowOf(activity).clickMenuItem(R.id.map);
        // The menu item switches the map type and saves false in pref_showSatellite.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, newMap.getMapType());
        assertFalse(PreferenceUtil.getBooleanPreference(activity, "pref_showSatellite"));
    }

    @Test
    public void aRowReusedForAPostWithoutPictureKeepsTheDefaultPicture() throws Exception {
        ApiHelper api = AppContext.getInstance().getApi(RuntimeEnvironment.getApplication());
        signIn("anna@example.com", "Anna Walker", "password1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 40 PNG is uploaded as a document and set as Anna's profile picture, so only her
        // posts carry a profileSmallDocument.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject document = api.document().upload(MultipartBody.Part.createFormData("file", "profile.png",
                RequestBody.create(MediaType.parse("application/octet-stream"), png.toByteArray()))).execute().body();
        api.user().updateProfilePicture(document.getJSONObject("document").getString("id")).execute();
        uploadTrack(48.85, 2.34, "RUNNING", null, -1);
        signIn("bob@example.com", "Bob Rider", "password2");
        uploadTrack(48.86, 2.34, "CYCLING", null, -1);

        // A row shows Anna's post, then is reused for Bob's before her picture arrives
        JSONArray posts = api.stream().stream(48.0, 2.0, 49.0, 3.0, 20, 1).execute().body().getJSONArray("items");
        // The order of posts from the API is not assumed, so Anna's index is the post whose user
        // has a picture, and Bob's is 1 - anna.
        int anna = posts.getJSONObject(0).getJSONObject("user").has("profileSmallDocument") ? 0 : 1;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostAdapter adapter = new PostAdapter(activity, posts, 2);
        ListView list = new ListView(activity);
        View row = adapter.getView(anna, null, list);
        // Passing Anna's row as the convertView makes the adapter reuse it for Bob's post before
        // Anna's picture has loaded.
        adapter.getView(1 - anna, row, list);
        // Picasso hands its results to the main looper in delayed batches
        TrackRecordMainFragmentTest.pass(2);
        ImageView picture = row.findViewById(R.id.profileImg);
        // The reused row must end with the default picture and not with Anna's picture that
        // arrives late.
        assertEquals(R.drawable.default_profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverFailureShowsRetryWhichReloads() throws Exception {
        // With the server stopped, the first stream load fails and the retry view is expected.
        server.stop();
        MainActivity activity = openStream();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> view.findViewById(R.id.retry).getVisibility() == View.VISIBLE);

        server.start();
        signIn("anna@example.com", "Anna Walker", "password1");
        uploadTrack(48.85, 2.34, "WALKING", null, -1);
        view.findViewById(R.id.btnRetry).performClick();
        TextView count = view.findViewById(R.id.txtStream);
        // One uploaded track gives the count text "1 posts", and the retry view must be gone by
        // then.
        waitFor(() -> count.getText().toString().equals("1 posts"));
        assertEquals(View.GONE, view.findViewById(R.id.retry).getVisibility());
    }
}
