// Stand-in for the Google Maps Android API (not served here): keeps the map's state (type, camera, markers, polylines, listeners), draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MAX_ZOOM = 21;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 0;
    private UiSettings uiSettings;
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    /** True while a camera-idle call is due: it runs once the view has a size. */
    private boolean idleDue;
    private View watchedView;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    /** Follows the size of the fragment's view: a new size changes the visible region, so the camera settles again. */
    void watch(View view) {
        if (view == null || view == watchedView) {
            return;
        }
        watchedView = view;
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                cameraMoved();
            }
        });
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        if (uiSettings == null) {
            uiSettings = new UiSettings();
        }
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
        cameraMoved();
    }

    /** Moves at once (no animation), like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, width(), height());
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
        if (listener != null) {
            cameraMoved();
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest last known fix of the GPS and network providers while the location layer is on, else null. */
    public Location getMyLocation() {
        Context context = fragment.getContext();
        if (!myLocationEnabled || context == null) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: no fix from it
            }
        }
        return newest;
    }

    /** Stand-in only (for tests): the markers now on the map. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in only (for tests): the polylines now on the map. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in only (for tests): the view the info-window adapter gives for the marker (window, else contents), or null. */
    public View getInfoWindowView(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        return view != null ? view : infoWindowAdapter.getInfoContents(marker);
    }

    /** Stand-in only (for tests): a tap on the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private int width() {
        View view = fragment.getView();
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        View view = fragment.getView();
        return view == null ? 0 : view.getHeight();
    }

    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            int width = width();
            int height = height();
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
            }
            double west = Projection.toX(update.bounds.southwest.longitude);
            double spanX = Projection.toX(update.bounds.northeast.longitude) - west;
            if (spanX < 0) {
                spanX += 1;
            }
            double north = Projection.toY(update.bounds.northeast.latitude);
            double south = Projection.toY(update.bounds.southwest.latitude);
            double zoomX = Math.log(Math.max(1, width - 2 * update.padding) / (Projection.TILE_SIZE * spanX)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, height - 2 * update.padding) / (Projection.TILE_SIZE * (south - north))) / Math.log(2);
            target = new LatLng(Projection.toLatitude((north + south) / 2), Projection.toLongitude(west + spanX / 2));
            zoom = clampZoom((float) Math.min(zoomX, zoomY));
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = clampZoom(update.zoom);
            }
        }
    }

    private static float clampZoom(float value) {
        return Math.max(0, Math.min(MAX_ZOOM, value));
    }

    /** Reports the camera idle on the main looper, once the view has a size (a later layout fires it otherwise). */
    private void cameraMoved() {
        idleDue = true;
        handler.post(() -> {
            if (idleDue && width() > 0 && height() > 0) {
                idleDue = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }
}
