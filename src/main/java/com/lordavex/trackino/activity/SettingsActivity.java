/*
 * Hosts the app settings as preference fragments, opening nested preference screens by replacing
 * the current fragment. A root SettingsFragment is placed in the content view on a fresh start.
 * When a nested screen is tapped, the ReplaceFragment strategy calls back through
 * onBuildPreferenceFragment for a fragment rooted at that screen's key. Activity results with
 * request code 140 are passed to the first fragment, and Up is handled as Back.
 */
package com.lordavex.trackino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.MenuItem;

import com.lordavex.trackino.fragment.SettingsFragment;

import net.xpece.android.support.preference.PreferenceScreenNavigationStrategy;

/**
 * Preference activity.
 * 
 */
public class SettingsActivity extends AppCompatActivity 
    implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
    PreferenceScreenNavigationStrategy.ReplaceFragment.Callbacks{

    /**
     * Created in onCreate and used by onPreferenceStartScreen; it calls back into this activity to
     * build each nested fragment.
     */
    private PreferenceScreenNavigationStrategy.ReplaceFragment replaceFragmentStrategy;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A null key builds the root settings screen. Nested screens are built with their own key
        // in onBuildPreferenceFragment. A re-created activity gets its screens back from its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SettingsFragment.newInstance(null)).commit();
        }

        replaceFragmentStrategy = new PreferenceScreenNavigationStrategy.ReplaceFragment(this);
    }


    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // Returning true reports that the screen start was handled here.
        replaceFragmentStrategy.onPreferenceStartScreen(getSupportFragmentManager(), caller, pref);
        return true;
    }

    @Override
    public PreferenceFragmentCompat onBuildPreferenceFragment(String rootPreferenceKey) {
        return SettingsFragment.newInstance(rootPreferenceKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Forward the Twitter authorization result to the displayed settings fragment
        if (140 == requestCode && fragmentManager != null &&
            ! fragmentManager.getFragments().isEmpty()) {
            // Only the fragment at index 0 of the manager's list receives the result.
            Fragment fragment = fragmentManager.getFragments().get(0);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed so that both buttons behave the same.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
