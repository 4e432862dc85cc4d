/*
 * Shows the photos of a track in a swipeable pager. onCreate reads the media list from the "items"
 * array of a JSON string passed in the intent, hands it to MediaPagerAdapter, then moves to the
 * page whose "id" matches the requested media ID. Up in the action bar closes the screen.
 */
package com.lordavex.trackino.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lordavex.android.Log;
import com.lordavex.trackino.R;
import com.lordavex.trackino.ui.adapter.MediaPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photos of a track, one per page, opened at the chosen one.
 */
public class MediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The media list of the track, and the ID of the one to show first
        String mediaId = getIntent().getStringExtra("com.lordavex.trackino.media");
        JSONArray items;
        try {
            items = new JSONObject(getIntent().getStringExtra("com.lordavex.trackino.mediaJson")).getJSONArray("items");
        } catch (JSONException e) {
            Log.e("MediaActivity", "Error loading media data", e);
            // A payload that cannot be parsed leaves nothing to show, so the screen closes at
            // once; the return keeps the pager setup from running without a list.
            finish();
            return;
        }

        ViewPager pagerMedia = findViewById(R.id.pagerMedia);
        pagerMedia.setAdapter(new MediaPagerAdapter(items));
        for (int i = 0; i < items.length(); i++) {
            JSONObject media = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped; with no match the pager stays on its
            // first page.
            if (media != null && media.optString("id").equals(mediaId)) {
                // False jumps without a scroll animation, and break keeps the first matching
                // entry.
                pagerMedia.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
