/*
 * Supplies the four main navigation entries to a themed spinner: record track, stream, my profile
 * and subscriptions. The selected view shows an entry's light icon. Drop-down rows show its dark
 * icon and are inflated through the theme helper. Entry text comes from each item's name, which
 * toString() returns.
 */
package com.lordavex.trackino.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavex.trackino.R;

/**
 * Adapter for main navigation.
 *
 */
public class NavigationAdapter extends ArrayAdapter<NavigationAdapter.NavigationItem> implements ThemedSpinnerAdapter {
    /**
     * Holds the drop-down theme; the spinner sets it and the drop-down inflater uses it.
     */
    private final ThemedSpinnerAdapter.Helper dropDownHelper;

    public NavigationAdapter(Context context) {
        // ArrayAdapter puts each item's toString() into the R.id.text view of this layout.
        super(context, R.layout.navigation_spinner_selected, R.id.text);

        dropDownHelper = new ThemedSpinnerAdapter.Helper(context);
        // The order of these calls fixes the spinner positions: 0 record track, 1 stream, 2 my
        // profile, 3 subscriptions.
        add(new NavigationItem(context.getString(R.string.record_track), R.drawable.ic_record_track_light, R.drawable.ic_record_track_dark));
        add(new NavigationItem(context.getString(R.string.stream), R.drawable.ic_stream_light, R.drawable.ic_stream_dark));
        add(new NavigationItem(context.getString(R.string.my_profile), R.drawable.ic_profile_light, R.drawable.ic_profile_dark));
        add(new NavigationItem(context.getString(R.string.subscriptions), R.drawable.ic_subscriptions_light, R.drawable.ic_subscriptions_dark));
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The superclass inflates or reuses the row and sets its text; only the icon is set here.
        final View view = super.getView(position, convertView, parent);
        final NavigationItem navigationItem = getItem(position);
        if (navigationItem != null) {
            ImageView imageView = view.findViewById(R.id.icon);
            imageView.setImageResource(navigationItem.drawableIdLight);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            // Inflated through the helper so that drop-down rows take the theme set on this
            // adapter.
            view = dropDownHelper.getDropDownViewInflater().inflate(R.layout.navigation_spinner_item, parent, false);
        }
        final NavigationItem navigationItem = getItem(position);
        if (navigationItem != null) {
            TextView title = view.findViewById(R.id.text);
            // Text is set by hand because this path does not go through ArrayAdapter's own
            // binding.
            title.setText(navigationItem.name);
            ImageView imageView = view.findViewById(R.id.icon);
            imageView.setImageResource(navigationItem.drawableIdDark);
        }
        return view;
    }

    @Override
    public Resources.Theme getDropDownViewTheme() {
        // Delegates to the helper, which holds the theme set through setDropDownViewTheme.
        return dropDownHelper.getDropDownViewTheme();
    }

    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        dropDownHelper.setDropDownViewTheme(theme);
    }

    /**
     * Navigation item.
     */
    static class NavigationItem {
        private String name;
        private int drawableIdDark;
        private int drawableIdLight;

        /**
         * The constructor takes the light icon before the dark one; passing them in the field
         * order would swap them.
         */
        NavigationItem(String name, int drawableIdLight, int drawableIdDark) {
            this.name = name;
            this.drawableIdDark = drawableIdDark;
            this.drawableIdLight = drawableIdLight;
        }

        @Override
        public String toString() {
            // Used by ArrayAdapter as the row text.
            return name;
        }
    }
}
