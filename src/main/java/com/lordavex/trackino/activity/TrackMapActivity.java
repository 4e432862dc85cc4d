/*
 * Draws a recorded route on a map: the route arrives in the launching intent as a JSON array of
 * points, and once the map fragment delivers its map it is drawn as an orange line with start and
 * end markers. The camera is then fitted to the route's bounds, waiting for the map view's first
 * layout if it has no size yet. The map type starts from the satellite preference and a menu item
 * switches between normal and hybrid, saving the choice; map stays null until onMapReady, which
 * the menu code checks.
 */
package com.lordavex.trackino.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lordavex.android.Log;
import com.lordavex.trackino.R;
import com.lordavex.trackino.ui.TrackinoMapFragment;
import com.lordavex.trackino.util.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A activity to show a route.
 */
public class TrackMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady; null before the map has been delivered.
     */
    private GoogleMap map;

    /** Initialize the track map view */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_map_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getIntent().getStringExtra("com.lordavex.trackino.activityTitle"));
        TrackinoMapFragment mapFragment = (TrackinoMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        // The drawing work is deferred to onMapReady, called once the map is available.
        mapFragment.getMapAsync(this);
    }

    /** Bind map data */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.map = googleMap;
        if (map == null) {
            finish();
            return;
        }
        map.setMapType(PreferenceUtil.getBooleanPreference(getApplicationContext(),
                "pref_showSatellite") ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
        
        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        final ArrayList<LatLng> path = new ArrayList<>();
        final PolylineOptions polylineOptions = new PolylineOptions();

        // Loading the path passed in the intent
        try {
            // Each element is an object whose "l" and "n" fields are read as latitude and
            // longitude; optDouble yields NaN for a missing field rather than throwing. Invalid
            // JSON ends the activity.
            final JSONArray jsonPath = new JSONArray(getIntent().getStringExtra("com.lordavex.trackino.path"));
            for (int i = 0; i < jsonPath.length(); i++) {
                final JSONObject jsonPoint = jsonPath.optJSONObject(i);
                final LatLng point = new LatLng(jsonPoint.optDouble("l"), jsonPoint.optDouble("n"));
                path.add(point);
                // Every point is also added to the bounds builder so the camera can later be
                // fitted to the whole route.
                boundsBuilder.include(point);
            }
        } catch (JSONException e) {
            Log.e("TrackMapActivity", "Error loading track data", e);
            finish();
            return;
        }

        // Adding the polyline
        polylineOptions.addAll(path).width(5).color(getResources().getColor(R.color.trackino_orange));
        map.addPolyline(polylineOptions);
        
        // Adding the track markers
        if (path.size() > 0){
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start))
                    .position(path.get(0)));
            map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end))
                    .position(path.get(path.size() - 1)));
        }

        // An empty route has no bounds: the camera stays where it is
        if (path.isEmpty()) {
            // Returning here also keeps boundsBuilder.build, which throws on a builder with no
            // points, from running.
            return;
        }

        // Set the camera so the whole route is in view
        try {
            // 50 is the padding in pixels kept between the route and the map's edges.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
        } catch (IllegalStateException e) {
            // The map view may not be laid out yet
            // In this case we wait for its layout
            final View mapView = getSupportFragmentManager().findFragmentById(R.id.mapfragment).getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                // The listener removes itself first, so the camera is moved once, on the first
                // layout after which the view has a size.
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Below Jelly Bean only removeGlobalOnLayoutListener exists, hence the
                        // version check.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
                    }
                });
            }
        }
    }

    /** Bind UI action */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.map:
                // Before onMapReady there is no map to toggle yet.
                if (map == null) {
                    return false;
                }
                // Any type other than normal, including the initial hybrid, switches to normal,
                // and normal switches to hybrid; the new state is then saved as whether hybrid is
                // shown.
                map.setMapType(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                PreferenceUtil.setShowSatellite(getApplicationContext(), map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /** Create menu with actions */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item id R.id.map is what onOptionsItemSelected matches to toggle the map type.
        menu.add(Menu.NONE, R.id.map, Menu.NONE, R.string.show_map)
                .setIcon(R.drawable.ic_stream_light)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
}
