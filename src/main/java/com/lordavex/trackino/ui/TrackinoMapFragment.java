package com.lordavex.trackino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment telling a listener about the touches on the map.
 */
public class TrackinoMapFragment extends SupportMapFragment {
    /**
     * Listener of the touches on the map.
     */
    private View.OnTouchListener onTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // The map view is wrapped so that its touches are seen before the map handles them
        FrameLayout touchableWrapper = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (onTouchListener != null) {
                    onTouchListener.onTouch(this, event);
                }
                return super.dispatchTouchEvent(event);
            }
        };
        touchableWrapper.addView(mapView);
        return touchableWrapper;
    }

    /**
     * Set the listener of the touches on the map; its return value is ignored, the map always
     * gets the touch.
     *
     * @param onTouchListener Listener
     */
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
}
