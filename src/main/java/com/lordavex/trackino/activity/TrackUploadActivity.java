/*
 * Shows the stats of the track just recorded, lists the device pictures added between the track's
 * first point and now in a selectable grid, and gathers a title, a mood and Facebook/Twitter
 * sharing choices, which it hands back to the caller as the activity result. onCreate fills in the
 * stats, starts the picture query either at once or after the storage permission is granted
 * through onRequestPermissionsResult, and wires the mood, upload and sharing listeners. The
 * Facebook and Twitter logins run through other activities, so onActivityResult must forward their
 * results to callbackManager and twitterClient. The delete menu item resets the local track store
 * and closes without setting a result. onDestroy tears down the picture loader and the Facebook
 * callback.
 */
package com.lordavex.trackino.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.application.ComputationHelper;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.ui.SelectableImage;
import com.lordavex.trackino.ui.adapter.ImageAdapter;
import com.lordavex.trackino.util.PreferenceUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Pick some pictures to upload along the track.
 */
public class TrackUploadActivity extends AppCompatActivity {
    @BindView(R.id.addPhotoTitle)
    protected TextView addPhotoTitle;
    @BindView(R.id.addPhotoGridView)
    protected GridView addPhotoGridView;
    @BindView(R.id.trackTitle)
    protected EditText trackTitleEditText;
    @BindView(R.id.btnUpload)
    protected View btnUpload;
    @BindView(R.id.txtAvgSpeed)
    protected TextView txtAvgSpeed;
    @BindView(R.id.txtDistance)
    protected TextView txtDistance;
    @BindView(R.id.txtDuration)
    protected TextView txtDuration;
    @BindView(R.id.facebookShareLayout)
    protected View facebookShareLayout;
    @BindView(R.id.facebookShare)
    protected SwitchCompat facebookShare;
    @BindView(R.id.twitterShare)
    protected SwitchCompat twitterShare;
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
     * Receives the Facebook login results that onActivityResult forwards to it; it is created in
     * onCreate, then unregistered and set to null in onDestroy.
     */
    private CallbackManager callbackManager;
    /**
     * Runs the Twitter authorization flow; onActivityResult only hands it results whose request
     * code matches its own.
     */
    private TwitterAuthClient twitterClient;
    /**
     * Activity types for which the Facebook sharing row stays visible; the end of onCreate checks
     * the stored pref_lastActivity2 value against this set.
     */
    private static Set<String> FACEBOOK_ACTIVITY = new HashSet<String>();
    /**
     * Mood view clicked last, or null if none has been clicked; uploadTrack turns its tag into the
     * trackMood extra.
     */
    private ImageView selectedMood;
    /**
     * Loader of the pictures taken during the track; reset, with its cursor, at destroy.
     */
    private CursorLoader cursorLoader;

    static {
        FACEBOOK_ACTIVITY.add("WALKING");
        FACEBOOK_ACTIVITY.add("CYCLING");
        FACEBOOK_ACTIVITY.add("HIKING");
        FACEBOOK_ACTIVITY.add("RUNNING");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_upload_activity);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Stats
        ComputationHelper computationHelper = AppContext.getInstance().getComputationHelper();
        txtAvgSpeed.setText(FormatUtil.formatSpeed(computationHelper.getAverageSpeed()));
        txtDistance.setText(FormatUtil.formatDistance(computationHelper.getDistance()));
        long duration = computationHelper.getDuration();
        // Treats duration as seconds: 3725 gives 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes and
        // 3725%60 = 5 seconds, shown as 1:02:05; hours are neither capped nor padded.
        txtDuration.setText(String.format(Locale.getDefault(), "%d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60));
        
        // Permissions
        if (ContextCompat.checkSelfPermission(TrackUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Request code 0 is the one onRequestPermissionsResult handles, so when permission is
            // missing the pictures load only from there, after it is granted.
            ActivityCompat.requestPermissions(TrackUploadActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            loadTrackPictures();
        }
        
        // Moods
        final Animation animMoodSelected = AnimationUtils.loadAnimation(this, R.anim.mood_selected);
        // Drawables of one resource share their tint: this screen tints its own copies
        for (ImageView moodView : new ImageView[]{mood1, mood2, mood3, mood4, mood5}) {
            moodView.getDrawable().mutate();
        }
        View.OnClickListener moodClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the mood that is already selected does nothing, so its animation is not
                // restarted.
                if (selectedMood != v) {
                    ImageView imageView = (ImageView) v;
                    selectedMood = imageView;
                    
                    // All five moods are greyed out before the clicked one is tinted, so only the
                    // clicked one is left orange.
                    DrawableCompat.setTint(mood1.getDrawable(), ContextCompat.getColor(TrackUploadActivity.this, R.color.mood_disabled));
                    DrawableCompat.setTint(mood2.getDrawable(), ContextCompat.getColor(TrackUploadActivity.this, R.color.mood_disabled));
                    DrawableCompat.setTint(mood3.getDrawable(), ContextCompat.getColor(TrackUploadActivity.this, R.color.mood_disabled));
                    DrawableCompat.setTint(mood4.getDrawable(), ContextCompat.getColor(TrackUploadActivity.this, R.color.mood_disabled));
                    DrawableCompat.setTint(mood5.getDrawable(), ContextCompat.getColor(TrackUploadActivity.this, R.color.mood_disabled));
                    
                    // Clear the animation and set a new one
                    mood1.setAnimation(null);
                    mood2.setAnimation(null);
                    mood3.setAnimation(null);
                    mood4.setAnimation(null);
                    mood5.setAnimation(null);
                    
                    DrawableCompat.setTint(imageView.getDrawable(), ContextCompat.getColor(TrackUploadActivity.this, R.color.trackino_orange));
                    imageView.startAnimation(animMoodSelected);
                }
            }
        };
        mood1.setOnClickListener(moodClick);
        mood2.setOnClickListener(moodClick);
        mood3.setOnClickListener(moodClick);
        mood4.setOnClickListener(moodClick);
        mood5.setOnClickListener(moodClick);
        
        // Upload button
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadTrack();
            }
        });
        
        // Facebook sharing
        final LoginManager manager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        // Login results reach this callback only after onActivityResult passes them to
        // callbackManager.
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // If the "publish_actions" permission isn't granted, ask for it
                if (!loginResult.getAccessToken().getPermissions().contains("publish_actions")) {
                    List<String> permissions = new ArrayList<String>();
                    permissions.add("publish_actions");
                    // This second login reports through the same callback, so once the publish
                    // permission is granted the flow ends in the else branch.
                    manager.logInWithPublishPermissions(TrackUploadActivity.this, permissions);
                } else {
                    // We have the publish action, we can now connect the account to the user
                    facebookShare.setChecked(true);
                    // Links the Facebook access token to the user through the app API; the switch
                    // is already checked before the request is sent, and the app Callback built
                    // with this activity receives the response.
                    AppContext.getInstance().getApi(TrackUploadActivity.this)
                        .connect()
                        .connect("FACEBOOK", null, loginResult.getAccessToken().getToken(), null)
                        .enqueue(new com.lordavex.trackino.util.Callback<>(TrackUploadActivity.this));
                }
            }

            @Override
            public void onCancel() {
                // Unset the switch
                facebookShare.setChecked(false);
            }

            @Override
            public void onError(FacebookException error) {
                // Unset the switch
                facebookShare.setChecked(false);
            }
        });
        
        // Twitter sharing
        twitterClient = new TwitterAuthClient();
        
        // Click on facebook switch
        facebookShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on starts a login; because a state change is needed for
                // the listener to fire, the setChecked(true) in onSuccess does not start a second
                // one, and the setChecked(false) in onCancel or onError arrives here as false and
                // does nothing.
                if (isChecked) {
                    // Ask for the public profile permission
                    manager.setDefaultAudience(DefaultAudience.EVERYONE);
                    manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                    List<String> permissions = new ArrayList<String>();
                    permissions.add("public_profile");
                    manager.logInWithReadPermissions(TrackUploadActivity.this, permissions);
                }
            }
        });
        
        // Click on twitter switch
        twitterShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Authorization starts only when the switch turns on and no Twitter session is
                // active; if a session already exists, the switch simply stays on.
                if (isChecked && TwitterCore.getInstance().getSessionManager().getActiveSession() == null) {
                    // Cancels any authorization still pending before starting a new one.
                    twitterClient.cancelAuthorize();
                    twitterClient.authorize(TrackUploadActivity.this, new Callback<TwitterSession>() {
                        // Connect the Twitter account
                        @Override
                        public void success(Result<TwitterSession> result) {
                            AppContext.getInstance().getApi(TrackUploadActivity.this)
                                    .connect()
                                    .connect("TWITTER", null, result.data.getAuthToken().token, result.data.getAuthToken().secret)
                                    .enqueue(new com.lordavex.trackino.util.Callback<>(TrackUploadActivity.this));
                        }
    
                        // Reset the switch on error
                        @Override
                        public void failure(TwitterException exception) {
                            // Setting false calls the listener again with isChecked false, which
                            // does nothing.
                            twitterShare.setChecked(false);
                        }
                    });
                }
            }
        });
        
        // Show the facebook sharing feature depending on the activity type
        String activityId = PreferenceUtil.getStringPreference(this, "pref_lastActivity2");
        if (!FACEBOOK_ACTIVITY.contains(activityId)) {
            facebookShareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to Facebook, which picks out its own requests; callbackManager
        // is null once onDestroy has run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (twitterClient != null && requestCode == twitterClient.getRequestCode()) {
            twitterClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Load pictures taken during the track.
     */
    private void loadTrackPictures() {
        // Earliest recorded point, fetched with "ASC"; if there are no points there is no track to
        // upload, so the screen closes.
        Point firstPosition = PointsDao.getPosition(this, "ASC");
        if (firstPosition == null) {
            finish();
            return;
        }

        // MediaStore DATE_ADDED is in seconds, so both millisecond times are divided by 1000; both
        // bounds are exclusive, so a first point at 1000000 ms matches only pictures added after
        // second 1000.
        long beginDate = firstPosition.getTime() / 1000;
        long endDate = new Date().getTime() / 1000;
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION};
        String selection = MediaStore.Images.Media.DATE_ADDED + " > " + beginDate + " AND " +
                MediaStore.Images.Media.DATE_ADDED + " < " + endDate;
        // Asks only for the id and orientation of external images in that window, in the
        // provider's default order; the listener is registered on the loader directly rather than
        // through a LoaderManager, so onDestroy must reset the loader itself.
        cursorLoader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        cursorLoader.registerListener(0, new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader loader, Object data) {
                // The cursor may be null or empty; either way an adapter is set, with an empty
                // list, so the empty view shows.
                Cursor cursor = (Cursor) data;
                List<SelectableImage> images = new ArrayList<>();
                if (cursor != null && cursor.getCount() > 0) {
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    // moveToFirst must run before the do-while reads the first row; the count
                    // check above guarantees that row exists.
                    cursor.moveToFirst();
                    do {
                        // Each row becomes a selectable image keyed by its media id, and its
                        // orientation is kept with it.
                        SelectableImage selectableImage = new SelectableImage(cursor.getLong(idColumn));
                        selectableImage.setOrientation(cursor.getInt(orientationColumn));
                        images.add(selectableImage);
                    } while (cursor.moveToNext());
                }
                addPhotoGridView.setAdapter(new ImageAdapter(TrackUploadActivity.this, images));
                addPhotoGridView.setEmptyView(findViewById(R.id.empty_listPhotos));
            }
        });
        cursorLoader.startLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty grantResults array, as from an interrupted request, counts as a denial;
                // a denial hides the whole photo section.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadTrackPictures();
                } else {
                    addPhotoTitle.setVisibility(View.GONE);
                    addPhotoGridView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is this menu item, with id R.id.delete, the delete icon and
        // R.string.upload_record as its title.
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.upload_record)
                .setIcon(R.drawable.ic_delete_white_48dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.delete:
                // Deleting first asks for confirmation; dismissing the dialog leaves the track
                // untouched.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_local_track_title)
                        .setMessage(R.string.delete_local_track_confirm)
                        .setCancelable(true)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // After TracksDao.createTable and PointsDao.startNewTrack, finish
                                // closes the screen without calling setResult, so the caller
                                // receives no upload data.
                                TracksDao.createTable(TrackUploadActivity.this);
                                PointsDao.startNewTrack(TrackUploadActivity.this);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                            }
                        }).create().show();
                break;

            default:
                // Other items, including unknown ids, go to the superclass, and its return value
                // is passed through.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursorLoader != null) {
            // Stops loading and closes the cursor
            cursorLoader.reset();
        }
        if (callbackManager != null) {
            // Detaches the callback from the LoginManager singleton, which outlives this activity.
            LoginManager manager = LoginManager.getInstance();
            manager.unregisterCallback(callbackManager);
            callbackManager = null;
        }
    }

    /**
     * Return the selected pictures, title, sharing options and mood to the caller.
     */
    private void uploadTrack() {
        // The adapter is null when the pictures never loaded, for example after a permission
        // denial or before the load completes; in that case an empty id list is sent.
        ImageAdapter imageAdapter = (ImageAdapter) addPhotoGridView.getAdapter();
        ArrayList<Long> selectedImagesId = new ArrayList<>();
        if (imageAdapter != null) {
            selectedImagesId = imageAdapter.getSelectedImagesId();
        }

        Intent data = new Intent();
        // The caller receives the selected ids, the title text (which may be empty) and the state
        // of both switches.
        data.putExtra("com.lordavex.trackino.selectedImages", selectedImagesId);
        data.putExtra("com.lordavex.trackino.trackTitle", trackTitleEditText.getText().toString());
        data.putExtra("com.lordavex.trackino.facebookShare", facebookShare.isChecked());
        data.putExtra("com.lordavex.trackino.twitterShare", twitterShare.isChecked());
        // The mood extra is left out when no mood was chosen; otherwise the view's tag must be a
        // numeric String, or the cast or Integer.valueOf throws.
        if (selectedMood != null) {
            data.putExtra("com.lordavex.trackino.trackMood", Integer.valueOf((String) selectedMood.getTag()));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
