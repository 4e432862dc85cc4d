// Stand-in for the Google Maps Android API (not served here): a support fragment whose view is an empty FrameLayout; each view gets one GoogleMap that keeps the map's state and draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view has a new map, without the markers and lines of the old one
        map = null;
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    @Override
    public void onStart() {
        super.onStart();
        deliver();
    }

    /** Calls onMapReady on the main looper once this fragment has a view; the same map while the view lives. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (waiting.isEmpty() || getView() == null) {
            return;
        }
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        handler.post(() -> {
            if (getView() == null) {
                // The view went away before the post ran: wait for the next one
                waiting.addAll(callbacks);
                return;
            }
            if (map == null) {
                map = new GoogleMap(this);
            }
            map.watch(getView());
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }
}
