package com.lordavex.trackino.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.ui.TrackinoMapFragment;
import com.lordavex.trackino.util.LocationUtil;
import com.lordavex.trackino.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the recorded path, live speed and distance, refreshed once per second while the activity
 * has window focus.
 */
public class TrackRecordMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Map display.
     */
    private GoogleMap map;

    /**
     * Path polyline.
     */
    private Polyline pathPolyline;

    /**
     * UI update handler.
     */
    private Handler updateViewHandler;

    /**
     * Timestamp of the last point added to the track.
     */
    private long lastUpdateDate = 0;

    /**
     * Last time the user touched the map.
     */
    private long lastMapTouch = 0;

    /**
     * Current speed indicator.
     */
    @BindView(R.id.txtCurrentSpeedMap)
    protected TextView txtSpeedMap;

    /**
     * Current distance indicator.
     */
    @BindView(R.id.txtDistanceMap)
    protected TextView txtDistanceMap;


    private Unbinder unbinder;

    /**
     * The handler takes the looper of the constructing thread, so the refresh runnable runs on
     * that thread.
     */
    public TrackRecordMapFragment() {
        // Initialization handler
        updateViewHandler = new Handler();
    }

    /**
     * Arguments are an empty bundle; nothing is read back from it.
     */
    public static TrackRecordMapFragment newInstance() {
        TrackRecordMapFragment fragment = new TrackRecordMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.track_record_map_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The map arrives asynchronously, so all map setup waits for onMapReady.
        TrackinoMapFragment mapFragment = (TrackinoMapFragment) getChildFragmentManager().findFragmentById(R.id.mapfragment);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Without a map, the polyline, touch listener and refresh loop are never set up.
        if (map == null) {
            return;
        }
        // The location layer is on only with fine location granted; without it, updateView skips
        // speed and camera follow.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.setMapType(PreferenceUtil.getBooleanPreference(getContext(), "pref_showSatellite") ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

        // Start order: the device's last known fix at zoom 15, then the position stored in the
        // user info at zoom 15, then the whole world at zoom 1.
        Location location = LocationUtil.getLastKnownLocation(getContext());
        if (location != null) {
            // Start with current location
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));

        } else {
            // Start with the last position of the map in the database
            JSONObject userInfo = AppContext.getInstance().getUserInfo();
            if (userInfo != null && !userInfo.isNull("last_latitude") && !userInfo.isNull("last_longitude")) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userInfo.optDouble("last_latitude"), userInfo.optDouble("last_longitude")), 15));

            } else {
                // Default start, whole world
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 1));
            }
        }

        // Build path object and add to map
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(5)
                .color(getResources().getColor(R.color.trackino_orange));
        pathPolyline = map.addPolyline(polylineOptions);
        // The new line is empty: it gets every stored point
        lastUpdateDate = 0;

        // Register a map touch listener
        TrackinoMapFragment mapFragment = (TrackinoMapFragment) getChildFragmentManager().findFragmentById(R.id.mapfragment);
        // Touches only record the time; returning false leaves the gesture to the map.
        mapFragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                lastMapTouch = new Date().getTime();
                return false;
            }
        });

        // Initial view update
        updateView();

        // Start the UI update thread
        updateViewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity().hasWindowFocus()) {
                    updateView();
                }

                // The loop reschedules itself until onDestroyView removes it; without focus it
                // keeps ticking but skips refreshing.
                if (updateViewHandler != null) {
                    updateViewHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Callback on view update timer.
     */
    private void updateView() {
        int nbPoints = PointsDao.count(getContext());
        List<LatLng> path = pathPolyline.getPoints();

        // More points on the line than stored means stored points were removed, so the line is
        // emptied and rebuilt from timestamp 0.
        if (path.size() > nbPoints) {
            // Points before have been deleted
            path = new ArrayList<>();
            pathPolyline.setPoints(path);
            lastUpdateDate = 0;
        }

        // Add new points to the polyline
        List<Point> points = PointsDao.getPointsSince(getContext(), lastUpdateDate);
        List<LatLng> newPoints = new ArrayList<>();
        for (Point point : points) {
            LatLng latLng = new LatLng(point.getLat(), point.getLon());
            newPoints.add(latLng);
        }

        if (newPoints.size() > 0) {
            path.addAll(newPoints);
            pathPolyline.setPoints(path);
            // Points are fetched incrementally; the next tick asks only for points stored after
            // the last one read.
            lastUpdateDate = points.get(points.size() - 1).getTime();
        }

        // Center the map on current location if the user didn't touch the map in the last 8 seconds
        if (map.isMyLocationEnabled()) {
            // Location speed is in m/s; multiplying by 3.6 gives km/h, so 5 m/s shows as 18.
            Location location = map.getMyLocation();
            if (location != null) {
                // Speed
                txtSpeedMap.setText(FormatUtil.formatSpeed(location.getSpeed() * 3.6));

                // Current location
                if (new Date().getTime() - lastMapTouch > 8000) {
                    // Follows the user only after 8000 ms without a touch, so a manual pan is not
                    // undone at once.
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            }
        }

        // Get distance from ComputationHelper
        long distance = AppContext.getInstance().getComputationHelper().getDistance();
        txtDistanceMap.setText(FormatUtil.formatDistance(distance));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.map:
                // Before onMapReady there is no map to toggle yet.
                if (map == null) {
                    return false;
                }
                // Toggles between normal and hybrid and saves the choice, which onMapReady reads
                // back as pref_showSatellite.
                map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                PreferenceUtil.setShowSatellite(getContext(), map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh loop stops with the view; the next onMapReady starts it again.
        updateViewHandler.removeCallbacksAndMessages(null);
        // Bound views are null after this until the next onCreateView.
        unbinder.unbind();
    }

    /**
     * Clearing the handler stops a runnable from rescheduling.
     */
    @Override
    public void onDestroy() {
        // Release the UI thread
        updateViewHandler = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses R.id.map, the id onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.id.map, Menu.NONE, R.string.show_map)
                .setIcon(R.drawable.ic_stream_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
}
