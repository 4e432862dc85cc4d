/*
 * Shows a list of activity types and returns the chosen one's id to the caller as a result. The
 * list comes from a JSON cache in preferences; when the cache is older than a day, a fresh list is
 * requested, which always refreshes the cache but is displayed only if the cache held no items.
 * The progress bar stands in as the list's empty view until an adapter is set. Picking a row
 * returns RESULT_OK with the id and finishes; a failed fetch with nothing cached returns
 * RESULT_CANCELED.
 */
package com.lordavex.trackino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.ActivityAdapter;
import com.lordavex.trackino.util.PreferenceUtil;

import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Select activity type activity.
 * 
 */
public class SelectActivity extends AppCompatActivity {
    @BindView(R.id.listActivity)
    protected ListView listActivity;

    @BindView(R.id.progressBar)
    protected View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_activity);
        ButterKnife.bind(this);

        // Enable "Up" button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // While no adapter is set, the list shows progressBar in its place, so the spinner goes
        // away once fillActivities supplies items.
        listActivity.setEmptyView(progressBar);

        // Get activities
        final JSONObject cachedJson = PreferenceUtil.getCachedActivityJson(getApplicationContext());
        // One day in milliseconds: 60 * 60 * 24 * 1000 = 86,400,000.
        long cacheDuration = 60 * 60 * 24 * 1000;
        // optLong yields 0 when no time was stored, so the age becomes the whole current epoch
        // time and a fetch happens. A cache saved two hours earlier gives 7,200,000 ms, below the
        // limit, so no request is sent.
        long cacheAge = new Date().getTime() - cachedJson.optLong("time");
        if (cacheAge > cacheDuration) {
            AppContext.getInstance().getApi(this).activity().list()
                    .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(SelectActivity.this) {
                        @Override
                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                            // The fresh list is stored even when stale cached items are already
                            // shown; those are not redrawn, so the new list appears on the next
                            // visit.
                            PreferenceUtil.setCachedActivityJson(getApplicationContext(), response.body());
                            if (!cachedJson.has("items")) {
                                fillActivities(listActivity, response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                            // If stale cached items are on screen, a failed refresh is ignored;
                            // the screen gives up only when it has nothing to show.
                            if (!cachedJson.has("items")) {
                                Toast.makeText(SelectActivity.this, R.string.error_activities, Toast.LENGTH_LONG).show();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                    });
        }

        // Stale cached items are shown at once, while any refresh is still running.
        if (cachedJson.has("items")) {
            fillActivities(listActivity, cachedJson);
        }

        listActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                ActivityAdapter activityAdapter = (ActivityAdapter) adapterView.getAdapter();
                ActivityAdapter.ActivityItem activityItem = activityAdapter.getItem(pos);
                Intent data = new Intent();
                // The caller reads the selected id from this extra key.
                data.putExtra("com.lordavex.trackino.activity", activityItem.getId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Fill activities.
     * 
     * @param listActivity List activity
     * @param json Activities returned by the server
     */
    private void fillActivities(ListView listActivity, JSONObject json) {
        // Display the list of activities
        ActivityAdapter activityAdapter = new ActivityAdapter(SelectActivity.this, json.optJSONArray("items"));
        // optJSONArray yields null when the JSON has no "items" array; the adapter receives that
        // value unchanged.
        listActivity.setAdapter(activityAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up just finishes; with no result set, the caller gets the default
                // RESULT_CANCELED.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
