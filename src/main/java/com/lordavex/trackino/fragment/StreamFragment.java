/*
 * Shows stream posts both as a list and as markers on a Google map, and each request asks for
 * posts inside the map's visible bounds. Once the map is ready, the camera moves to the device
 * location or a saved one. Each time the camera comes to rest, populatePosts fetches the first 20
 * posts and installs a new PostAdapter, and scrolling to the list end loads further pages into
 * that adapter. A DataSetObserver on the adapter keeps one marker per post id, adding markers for
 * new posts and removing markers for posts that are gone. Tapping a list row or a marker's info
 * window opens TrackActivity for the post's track, and a menu item switches the map between normal
 * and satellite.
 */
package com.lordavex.trackino.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.TrackActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.PostAdapter;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.LocationUtil;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.ResourceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for the stream view.
 */
public class StreamFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Holds the ButterKnife bindings made in onCreateView so onDestroyView can release them.
     */
    private Unbinder unbinder;

    @BindView(R.id.listPost)
    protected ListView listPost;

    /**
     * Becomes the list's empty view once a first page loads, so it is shown only when the list has
     * no posts.
     */
    @BindView(R.id.empty_listPost)
    protected View emptyListPost;

    /**
     * The list's empty view while a first page is loading; the retry button sets it again.
     */
    @BindView(R.id.progressBar)
    protected View progressBar;

    /**
     * Becomes the list's empty view after a first-page request fails; its button runs
     * populatePosts again.
     */
    @BindView(R.id.retry)
    protected View retry;

    @BindView(R.id.btnRetry)
    protected Button btnRetry;

    /**
     * Header text that shows the loading message, then the total post count, or blank after a
     * failure.
     */
    @BindView(R.id.txtStream)
    protected TextView txtStream;

    /**
     * Location listener.
     */
    private LocationListener locationListener;

    /**
     * Google map.
     */
    private GoogleMap map;

    /**
     * Map of markers on the Google Map; emptied with the view, whose map goes with it.
     */
    private Map<String, MarkerDto> markers = new HashMap<>();

    /**
     * post adapter listener to update markers.
     */
    private DataSetObserver mapMarkersObserver;

    /**
     * List end position that last asked for a page. Starts at -1 and goes back to -1 with a fresh
     * first page or a failed page, so the end of the list asks again.
     */
    private int savedLastVisibleIndex = -1;

    /**
     * Create a new instance of this fragment.
     *
     * @return New instance
     */
    public static StreamFragment newInstance() {
        StreamFragment fragment = new StreamFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the satellite toggle never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate view and obtain an instance of the binding class
        View view = inflater.inflate(R.layout.stream_fragment, container, false);
        // Fills the @BindView fields from the inflated layout, so none of them can be used before
        // this line.
        unbinder = ButterKnife.bind(this, view);

        /*
         * List of posts.
         */
        listPost.setEmptyView(progressBar);
        // getItemAtPosition reads from the adapter, whose items are post JSONObjects; the id of
        // the post's nested track is passed to TrackActivity.
        listPost.setOnItemClickListener((parent, itemView, position, id) -> {
            JSONObject post = (JSONObject) parent.getItemAtPosition(position);
            if (post != null) {
                // Start the track's activity
                Intent intent = new Intent(getActivity(), TrackActivity.class);
                intent.putExtra("com.lordavex.trackino.trackId", post.optJSONObject("track").optString("id"));
                startActivity(intent);
            }
        });

        // Infinite scroll: when the last row comes into view, the next page is requested, at most
        // once for each list end position.
        listPost.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is one past the last visible position, e.g. first 5 with 4 visible gives 9,
                // so loading fires when 9 equals a total of 9.
                int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
                // If we scroll down and reach the last item, add more posts
                if (visibleItemCount > 0 && lastVisibleItemIndex == totalItemCount &&
                        lastVisibleItemIndex != savedLastVisibleIndex) {
                    // Recording the position stops repeated onScroll calls at the same list end
                    // from sending duplicate requests until the list grows or the index is reset.
                    savedLastVisibleIndex = lastVisibleItemIndex;
                    final PostAdapter adapter = getPostAdapter();

                    // With no adapter, no first page has been installed yet, so there is nothing
                    // to page.
                    if (adapter != null && adapter.hasMorePosts()) {
                        // Reads the bounds at scroll time; moving the map starts over from page 1
                        // through the camera idle listener.
                        LatLngBounds bounds = getMapVisibleRegion();
                        // Page size is 20 and page numbers start at 1, so with 40 posts loaded, 40
                        // / 20 + 1 requests page 3.
                        AppContext.getInstance().getApi(getActivity()).stream().stream(
                                bounds.southwest.latitude, bounds.southwest.longitude,
                                bounds.northeast.latitude, bounds.northeast.longitude,
                                20, adapter.getPostCount() / 20 + 1)
                                .enqueue(new Callback<JSONObject>(StreamFragment.this) {
                                    @Override
                                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                        // Appends the page's items to the adapter captured when
                                        // the request was sent.
                                        adapter.addItems(response.body().optJSONArray("items"));
                                    }

                                    @Override
                                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                        // Clearing the saved position lets the same list end send
                                        // the request again on the next scroll.
                                        savedLastVisibleIndex = -1;
                                        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
            }
        });

        /*
         * Retry button
         */
        btnRetry.setOnClickListener(v -> {
            // Swaps the retry view back for the progress bar before sending a fresh first-page
            // request.
            retry.setVisibility(View.GONE);
            listPost.setEmptyView(progressBar);
            populatePosts();
        });

        /*
         * Map fragment
         */

        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapfragment);
        // onMapReady is called later, once the child map fragment has its GoogleMap; until then
        // map stays null.
        mapFragment.getMapAsync(this);

        return view;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // getMapVisibleRegion dereferences map, and populatePosts calls it. This method also sets
        // the camera idle listener that calls populatePosts, so the first stream request follows
        // the first camera move.
        map = googleMap;
        // Hides the map toolbar that otherwise appears for a selected marker.
        map.getUiSettings().setMapToolbarEnabled(false);

        // Keep the markers in sync with the posts of the adapter
        mapMarkersObserver = new DataSetObserver() {
            // Reconciles markers with the adapter's posts by post id. Every known id starts as a
            // candidate for removal, each id still present is struck off, markers are added for
            // new ids, and the ids left over lose their markers.
            @Override
            public void onChanged() {
                PostAdapter postAdapter = getPostAdapter();
                JSONArray posts = postAdapter.getPosts();

                // Update existing markers
                Set<String> markersToRemove = new HashSet<>(markers.keySet());
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject post = posts.optJSONObject(i);
                    String postId = post.optString("id");
                    JSONObject track = post.optJSONObject("track");
                    markersToRemove.remove(postId);

                    // A post that already has a marker keeps it unchanged, so it is not redrawn on
                    // every change.
                    if (!markers.containsKey(postId)) {
                        // Create a new marker for this post
                        int activityDrawable = ResourceUtil.getActivityDrawable(getActivity(), track.optJSONObject("activity").optString("name"));
                        // The marker title carries the post id, which is how the info window and
                        // the click listener find the post in markers.
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(track.optDouble("placeLatitude"), track.optDouble("placeLongitude")))
                                .title(postId)
                                .icon(BitmapDescriptorFactory.fromResource(activityDrawable));
                        markers.put(postId, new MarkerDto(map.addMarker(markerOptions), post));
                    }
                }

                // Delete old markers
                for (String postId : markersToRemove) {
                    // Remove marker from the map
                    markers.get(postId).marker.remove();

                    // Remove marker from the list
                    markers.remove(postId);
                }
            }
        };

        // Setup the map
        map.setMapType(PreferenceUtil.getBooleanPreference(getActivity(), "pref_showSatellite") ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

        // Get user last location to show this on the map
        locationListener = LocationUtil.requestLocation(getActivity(), location -> {
            // The callback may get a null location. In that case the user's saved last coordinates
            // are used if both are present; otherwise the camera stays where it is. Both paths use
            // zoom level 11.
            if (location != null) {
                // Use last user location
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 11));
            } else {
                // Use last saved location
                JSONObject userInfo = AppContext.getInstance().getUserInfo();
                if (userInfo != null && !userInfo.isNull("last_latitude") && !userInfo.isNull("last_longitude")) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userInfo.optDouble("last_latitude"), userInfo.optDouble("last_longitude")), 11));
                }
            }
        });

        // When the map has finished moving, populate the stream with the new window
        map.setOnCameraIdleListener(this::populatePosts);

        // Information window for markers
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, and getInfoContents supplies only
                // what goes inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = vi.inflate(R.layout.post_infowindow, null);

                // Looks up the post by the id stored as the marker's title when the marker was
                // created.
                JSONObject post = markers.get(marker.getTitle()).post;
                if (post != null) {
                    TextView txtInfo = view.findViewById(R.id.txtInfo);
                    TextView txtPostDate = view.findViewById(R.id.postDate);
                    ImageView imgActivity = view.findViewById(R.id.imgActivity);
                    JSONObject track = post.optJSONObject("track");
                    JSONObject user = post.optJSONObject("user");
                    // Missing distance, ascent or duration values become 0 before they are
                    // formatted.
                    Long distance = track.optLong("distance", 0);
                    Long ascent = track.optLong("ascent", 0);
                    Long duration = track.optLong("duration", 0);
                    String activityId = track.optJSONObject("activity").optString("name");
                    // The summary format is chosen by activity name and filled with the user's
                    // name, the formatted distance, ascent and duration, and the short place name;
                    // the result is rendered as HTML.
                    String info = getString(ResourceUtil.getPostSummary(getActivity(), activityId),
                            user.optString("fullName"),
                            FormatUtil.formatDistance(distance),
                            FormatUtil.formatElevation(ascent),
                            FormatUtil.formatDuration(duration),
                            track.optString("placeNameShort"));
                    txtInfo.setText(Html.fromHtml(info));
                    imgActivity.setImageResource(ResourceUtil.getActivityDrawable(getActivity(), activityId));
                    Date date = StringUtil.parseIsoDate(post.optString("createDate"));
                    // With minResolution 0, this gives a span relative to now, such as "5 minutes
                    // ago", after the user's name.
                    txtPostDate.setText(user.optString("fullName") + " " + DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), 0).toString());
                }

                return view;
            }
        });

        // On click on an info window, view the detail of this track
        map.setOnInfoWindowClickListener(marker -> {
            // Uses the same title-to-post lookup as the info window.
            JSONObject post = markers.get(marker.getTitle()).post;
            if (post != null) {
                // Start the track's activity
                Intent intent = new Intent(getActivity(), TrackActivity.class);
                intent.putExtra("com.lordavex.trackino.trackId", post.optJSONObject("track").optString("id"));
                startActivity(intent);
            }
        });
    }

    /**
     * Get current map visible region.
     *
     * @return Map visible region
     */
    private LatLngBounds getMapVisibleRegion() {
        // Returns the smallest bounding box of the visible region, whose southwest and northeast
        // corners feed the stream request.
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        return visibleRegion.latLngBounds;
    }

    /**
     * Get the post adapter.
     *
     * @return Post adapter
     */
    private PostAdapter getPostAdapter() {
        // Null until populatePosts first succeeds, because only that method sets an adapter.
        return (PostAdapter) listPost.getAdapter();
    }

    /**
     * Populate stream posts for the current map state.
     */
    final void populatePosts() {
        // Skips the request when the fragment has no view, since the callbacks write into the
        // bound views.
        if (!isDetached() && getView() != null) {
            LatLngBounds bounds = getMapVisibleRegion();

            // Populate posts list
            txtStream.setText(R.string.loading);
            // Always requests page 1 with 20 posts for the current bounds.
            AppContext.getInstance().getApi(getActivity()).stream()
                    .stream(
                            bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude, 20, 1)
                    .enqueue(new Callback<JSONObject>(StreamFragment.this) {
                        @Override
                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                            int total = response.body().optInt("total");
                            // Each success replaces the whole adapter, built with the page's items
                            // and the total count, instead of appending.
                            PostAdapter adapter = new PostAdapter(getActivity(), response.body().optJSONArray("items"), total);
                            listPost.setAdapter(adapter);
                            // Reset so that reaching the end of the new list can request page 2.
                            savedLastVisibleIndex = -1;

                            // Set the marker observer
                            adapter.registerDataSetObserver(mapMarkersObserver);
                            mapMarkersObserver.onChanged();

                            // Set the count
                            listPost.setEmptyView(emptyListPost);
                            // Shows the total count reported by the server, not the number of
                            // posts loaded.
                            txtStream.setText(getString(R.string.stream_post_count, total));
                        }

                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                            // The progress bar is hidden directly, and retry becomes the empty
                            // view the list shows while it has no posts.
                            progressBar.setVisibility(View.GONE);
                            listPost.setEmptyView(retry);
                            txtStream.setText("");
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the location updates started in onMapReady; the listener is null if the map never
        // became ready.
        if (locationListener != null) {
            // Remove the handlers for location
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
        }

        // Markers belong to the map of the destroyed view, so they are dropped and the observer
        // recreates each one for a new view.
        markers.clear();
        // Nulls the bound fields, so they must not be used after this call.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.map:
                // Before the map is ready, the item does nothing and returns false.
                if (map != null) {
                    // Switches between normal and hybrid, then saves whether hybrid is on;
                    // onMapReady reads this back as pref_showSatellite.
                    map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                    PreferenceUtil.setShowSatellite(getActivity(), map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
                    result = true;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the toggle with R.id.map as its item id, the id that onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.id.map, Menu.NONE, R.string.toggle_satellite)
                .setIcon(R.drawable.ic_stream_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }

    /**
     * Pairs a map marker with the post it shows, so that one lookup by post id gives both.
     */
    private class MarkerDto {
        private MarkerDto(Marker marker, JSONObject post) {
            this.marker = marker;
            this.post = post;
        }

        private Marker marker;

        private JSONObject post;
    }
}
