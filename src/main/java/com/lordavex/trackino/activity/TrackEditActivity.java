/*
 * Shows a form for editing one track: its title, description, activity and a mood chosen from five
 * icons, prefilled from the launching intent's extras. Tapping the activity spinner starts
 * SelectActivity for a result, and the returned id replaces the spinner's adapter, which is where
 * the current activity id is kept. The mood icons share one click listener that keeps at most one
 * of them selected in selectedMood. The edit button and the edit menu item both build a result
 * intent from the current fields and close the screen with RESULT_OK, while Up closes it without a
 * result.
 */
package com.lordavex.trackino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordavex.trackino.R;
import com.lordavex.trackino.constant.Constants;
import com.lordavex.trackino.ui.adapter.SingleActivitySpinnerAdapter;

/**
 * A activity to edit a track
 */
public class TrackEditActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; every bound field is null until then.
     */
    @BindView(R.id.txtTitle)
    protected TextView txtTitle;

    @BindView(R.id.txtDescription)
    protected TextView txtDescription;

    @BindView(R.id.txtActivity)
    protected Spinner txtActivity;

    @BindView(R.id.btnEditTrack)
    protected Button btnEditTrack;

    /**
     * The five mood icons; each one's tag must be a string of digits, since finishWithResult
     * parses it into the returned mood.
     */
    @BindView(R.id.mood_1)
    protected ImageView mood1;
    @BindView(R.id.mood_2)
    protected ImageView mood2;

    @BindView(R.id.mood_3)
    protected ImageView mood3;

    @BindView(R.id.mood_4)
    protected ImageView mood4;

    @BindView(R.id.mood_5)
    protected ImageView mood5;

    /**
     * Current mood that is selected.
     */
    private ImageView selectedMood;

    /** Bind view on create */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_edit_activity);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // setActivityId has to run before anything calls getActivityId, which casts the spinner's
        // adapter back to SingleActivitySpinnerAdapter.
        setTitle(getIntent().getStringExtra("com.lordavex.trackino.activityTitle"));
        setActivityId(getIntent().getStringExtra("com.lordavex.trackino.activity"));
        txtTitle.setText(getIntent().getStringExtra("com.lordavex.trackino.title"));
        txtDescription.setText(getIntent().getStringExtra("com.lordavex.trackino.description"));
        // -1 is the default when the extra is missing and means no mood is preselected.
        int mood = getIntent().getIntExtra("com.lordavex.trackino.trackMood", -1);

        // Returning true consumes every touch, so the spinner never opens its own dropdown; on
        // finger-up the choice is made in SelectActivity instead and comes back through
        // onActivityResult.
        txtActivity.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                startActivityForResult(new Intent(this, SelectActivity.class), Constants.REQUEST_CODE_SELECT_ACTIVITY);
            }
            return true;
        });

        // Manage the moods
        final Animation animMoodSelected = AnimationUtils.loadAnimation(TrackEditActivity.this, R.anim.mood_selected);
        // Drawables of one resource share their tint: this screen tints its own copies
        for (ImageView moodView : new ImageView[]{mood1, mood2, mood3, mood4, mood5}) {
            moodView.getDrawable().mutate();
        }

        // Clicking the selected icon again clears the selection; clicking another one greys out
        // all five, stops their animations and then highlights only the clicked one, so at most
        // one mood is ever selected.
        View.OnClickListener moodClick = view -> {
            if (selectedMood == view) {
                // Deselect the mood
                selectedMood.setAnimation(null);
                DrawableCompat.setTint(selectedMood.getDrawable(), ContextCompat.getColor(this, R.color.mood_disabled));
                selectedMood = null;
            } else {
                // Select the mood
                ImageView imageView = (ImageView) view;
                selectedMood = imageView;

                // Unselect all other moods
                DrawableCompat.setTint(mood1.getDrawable(), ContextCompat.getColor(this, R.color.mood_disabled));
                DrawableCompat.setTint(mood2.getDrawable(), ContextCompat.getColor(this, R.color.mood_disabled));
                DrawableCompat.setTint(mood3.getDrawable(), ContextCompat.getColor(this, R.color.mood_disabled));
                DrawableCompat.setTint(mood4.getDrawable(), ContextCompat.getColor(this, R.color.mood_disabled));
                DrawableCompat.setTint(mood5.getDrawable(), ContextCompat.getColor(this, R.color.mood_disabled));
                mood1.setAnimation(null);
                mood2.setAnimation(null);
                mood3.setAnimation(null);
                mood4.setAnimation(null);
                mood5.setAnimation(null);

                // Select current mood
                DrawableCompat.setTint(imageView.getDrawable(), ContextCompat.getColor(this, R.color.trackino_orange));
                imageView.startAnimation(animMoodSelected);
            }
        };
        mood1.setOnClickListener(moodClick);
        mood2.setOnClickListener(moodClick);
        mood3.setOnClickListener(moodClick);
        mood4.setOnClickListener(moodClick);
        mood5.setOnClickListener(moodClick);

        // The stored mood picks an icon by index, 0 to 4 for mood1 to mood5: mood 2 calls
        // mood3.callOnClick, which runs moodClick and selects it. Any other value leaves all icons
        // unselected.
        if (mood != -1) {
            if (mood == 0) {
                mood1.callOnClick();
            }
            if (mood == 1) {
                mood2.callOnClick();
            }
            if (mood == 2) {
                mood3.callOnClick();
            }
            if (mood == 3) {
                mood4.callOnClick();
            }
            if (mood == 4) {
                mood5.callOnClick();
            }
        }

        // The button and the edit menu item both end in finishWithResult.
        btnEditTrack.setOnClickListener(view -> finishWithResult());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item uses R.id.edit so onOptionsItemSelected can route it to finishWithResult.
        menu.add(Menu.NONE, R.id.edit, Menu.NONE, R.string.btn_edit_track)
                .setIcon(R.drawable.ic_check_white_48dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                finishWithResult();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returns the edited values under the same extra keys onCreate reads; trackMood is added only
     * when an icon is selected, so a caller sees the extra missing when the mood was cleared.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("com.lordavex.trackino.title", txtTitle.getText().toString());
        data.putExtra("com.lordavex.trackino.activity", getActivityId());
        data.putExtra("com.lordavex.trackino.description", txtDescription.getText().toString());
        if (selectedMood != null) {
            data.putExtra("com.lordavex.trackino.trackMood", Integer.valueOf((String) selectedMood.getTag()));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a successful SelectActivity result changes the activity; a cancelled pick keeps the
        // current adapter.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_SELECT_ACTIVITY) {
                String activityId = data.getStringExtra("com.lordavex.trackino.activity");
                setActivityId(activityId);
            }
        }
    }

    /**
     * The adapter doubles as the store for the activity id and is replaced on every call.
     */
    private void setActivityId(String activityId) {
        txtActivity.setAdapter(new SingleActivitySpinnerAdapter(this, activityId));
    }

    private String getActivityId() {
        SingleActivitySpinnerAdapter adapter = (SingleActivitySpinnerAdapter) txtActivity.getAdapter();
        return adapter.getActivityId();
    }
}
