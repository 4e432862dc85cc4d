package com.lordavex.trackino.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.ProfileFragment;
import com.lordavex.trackino.fragment.StreamFragment;
import com.lordavex.trackino.fragment.SubscriptionFragment;
import com.lordavex.trackino.fragment.TrackRecordMainFragment;
import com.lordavex.trackino.fragment.TrackRecordMapFragment;
import com.lordavex.trackino.fragment.TrackRecordPerformanceFragment;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.NavigationAdapter;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.UserUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Main activity: the action bar spinner switches between track recording, stream, profile and
 * subscriptions.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.OnNavigationListener {
    /**
     * Saved state key of the selected navigation item.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * Tabs of the track recording pages.
     */
    private TabLayout tabs;

    /**
     * Track recording pages.
     */
    private ViewPager pager;

    /**
     * Container of the other screens.
     */
    private View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        container = findViewById(R.id.container);
        // The three recording pages stay alive together, each refreshing itself
        pager.setOffscreenPageLimit(2);
        tabs.setupWithViewPager(pager);

        // Set up the action bar to show a dropdown list
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new NavigationAdapter(actionBar.getThemedContext()), this);

        // Show the current item at once, the spinner calls back with the same item later
        int position = savedInstanceState != null ? savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM) : 0;
        actionBar.setSelectedNavigationItem(position);
        onNavigationItemSelected(position, position);

        // Recording needs the location permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The record pages check the permission as they start: start them again once it is granted
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
    }

    /**
     * Show the screen of a navigation item; nothing changes if it is already shown.
     * Positions follow NavigationAdapter: 0 record track, 1 stream, 2 profile, 3 subscriptions.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.container);

        if (position == 0) {
            // Track recording pages
            if (current != null) {
                fragmentManager.beginTransaction().remove(current).commit();
            }
            container.setVisibility(View.GONE);
            tabs.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            if (pager.getAdapter() == null) {
                pager.setAdapter(new RecordPagerAdapter(fragmentManager));
            }
            return true;
        }

        // Removing the adapter removes the recording pages, with their menus and refresh loops
        if (pager.getAdapter() != null) {
            pager.setAdapter(null);
        }
        tabs.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        Fragment fragment;
        switch (position) {
            case 1:
                fragment = current instanceof StreamFragment ? null : StreamFragment.newInstance();
                break;
            case 2:
                fragment = current instanceof ProfileFragment ? null : ProfileFragment.newInstance();
                break;
            default:
                fragment = current instanceof SubscriptionFragment ? null : SubscriptionFragment.newInstance();
                break;
        }
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Only a logged in user can log out
        menu.findItem(R.id.item_logout).setVisible(AppContext.getInstance().isLoggedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            case R.id.item_logout:
                logout();
                return true;
        }

        // Other items belong to the fragments
        return super.onOptionsItemSelected(item);
    }

    /**
     * Log out the user on the server, forget the user here and go back to the login screen.
     */
    private void logout() {
        AppContext.getInstance().getApi(this).user().logout().enqueue(new Callback<JSONObject>(this) {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                AppContext.getInstance().setUserInfo(getApplicationContext(), null);
                PreferenceUtil.resetUserCache(getApplicationContext());
                UserUtil.clearLegacyToken(getApplicationContext());

                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                // The server session is still open, so the user stays logged in
                Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pages of the track recording: main figures, map and splits.
     */
    private class RecordPagerAdapter extends FragmentStatePagerAdapter {
        RecordPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TrackRecordMainFragment.newInstance();
                case 1:
                    return TrackRecordMapFragment.newInstance();
                default:
                    return TrackRecordPerformanceFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.main_tab_record);
                case 1:
                    return getString(R.string.main_tab_map);
                default:
                    return getString(R.string.main_tab_splits);
            }
        }
    }
}
