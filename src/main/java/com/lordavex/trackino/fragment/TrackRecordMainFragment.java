/*
 * Runs the recording screen. A start/pause button starts or stops GPSLoggerService, and an upload
 * button opens TrackUploadActivity. A handler loop refreshes the GPS status and stats once per
 * second from ComputationHelper and the fragment's own TrackRecordListener. The chosen activity is
 * stored in a preference and in the spinner's adapter, and uploadTrack reads it back from the
 * adapter. When the upload screen returns OK, the track is exported to JSON, stored with
 * TracksDao, its points are reset and TrackUploaderService is started. The listener is registered
 * in onResume and removed in onPause; the loop and the animation are stopped in onDestroyView.
 */
package com.lordavex.trackino.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lordavex.android.Log;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.LoginActivity;
import com.lordavex.trackino.activity.SelectActivity;
import com.lordavex.trackino.activity.TrackUploadActivity;
import com.lordavex.trackino.constant.Constants;
import com.lordavex.trackino.listener.TrackRecordListener;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.application.ComputationHelper;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.service.GPSLoggerService;
import com.lordavex.trackino.service.TrackUploaderService;
import com.lordavex.trackino.ui.adapter.SingleActivitySpinnerAdapter;
import com.lordavex.trackino.util.LocationUtil;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The main fragment of track recording.
 */
public class TrackRecordMainFragment extends Fragment {
    /**
     * Listener checking GPS status and recording points.
     */
    private TrackRecordListener trackRecordListener;
    
    /**
     * View updating handler.
     */
    private Handler updateViewHandler = new Handler();

    /**
     * Animation of the pause button while recording.
     */
    private ObjectAnimator pauseAnimator;
    
    /**
     * ButterKnife.bind in onCreateView fills these views, and unbind in onDestroyView releases
     * them. They are only usable between those two calls, and updateView and the click handlers
     * rely on that.
     */
    @BindView(R.id.txtAvgSpeed)
    protected TextView txtAvgSpeed;
    
    @BindView(R.id.txtDistance)
    protected TextView txtDistance;
    
    @BindView(R.id.txtCalories)
    protected TextView txtCalories;
    
    @BindView(R.id.txtDuration)
    protected TextView txtDuration;
    
    @BindView(R.id.txtCurrentSpeed)
    protected TextView txtSpeed;
    
    @BindView(R.id.txtRecordStatus)
    protected TextView txtRecordStatus;
    
    /**
     * This is a Spinner whose adapter holds the current activity ID. getActivityId reads the ID
     * back by casting the adapter, so any adapter set on it must be a
     * SingleActivitySpinnerAdapter.
     */
    @BindView(R.id.txtActivity)
    protected Spinner txtActivity;
    
    @BindView(R.id.btnUploadRecord)
    protected Button btnUploadRecord;
    
    @BindView(R.id.btnStartRecord)
    protected Button btnStartRecord;

    /**
     * The Bundle attached here is empty, so the fragment takes no arguments.
     */
    public static TrackRecordMainFragment newInstance() {
        TrackRecordMainFragment fragment = new TrackRecordMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the binding made by ButterKnife.bind, which onDestroyView undoes. onCreateView must
     * therefore have run before onDestroyView.
     */
    private Unbinder unbinder;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not run, and the camera item could never
        // appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.track_record_main_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        
        // Set the pause button if the service is already running
        if (ServiceUtil.isTrackRecording(getContext())) {
            // The button state comes from whether the service is running, not from a field. A view
            // recreated during a recording therefore shows the animated pause button again.
            setAnimatedPauseButton();
        } else {
            btnStartRecord.setBackgroundResource(R.drawable.btn_start);
        }
        
        // Start/stop recording button
        btnStartRecord.setOnClickListener(v -> {
            // The choice is made from the service state at click time, so the same button both
            // starts and stops recording.
            if (ServiceUtil.isTrackRecording(getContext())) {
                stopRecording();
            } else {
                // If points already exist, the dialog offers three choices. Yes discards them
                // through startNewTrack and starts fresh, Resume keeps them and records on, and No
                // cancels. With zero points recording starts directly.
                if (PointsDao.count(getContext()) > 0) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.reset_database_confirm_title)
                        .setMessage(R.string.reset_database_confirm)
                        .setCancelable(true)
                        .setPositiveButton(R.string.yes, (dialog, id) -> {
                            PointsDao.startNewTrack(getContext());
                            startRecording();
                        })
                        .setNeutralButton(R.string.resume, (dialog, id) -> {
                            startRecording();
                        })
                        .setNegativeButton(R.string.no, (dialog, id) -> {
                            dialog.cancel();
                        })
                        .create()
                        .show();
                } else {
                    startRecording();
                }
            }
        });
        
        // Upload track button
        btnUploadRecord.setOnClickListener(v -> {
            // A running recording is stopped first, so the point set is no longer growing when the
            // upload screen opens. With no points, nothing opens.
            if (ServiceUtil.isTrackRecording(getContext())) {
                stopRecording();
            }
            
            if (PointsDao.count(getContext()) > 0) {
                // The result is handled in onActivityResult under REQUEST_CODE_TRACK_UPLOAD.
                startActivityForResult(new Intent(getContext(), TrackUploadActivity.class), Constants.REQUEST_CODE_TRACK_UPLOAD);
            }
        });
        
        // Restore last activity
        String lastActivityId = PreferenceUtil.getStringPreference(getContext(), "pref_lastActivity2");
        // Falls back to "OTHER" when no preference is stored. setActivityId then writes the value
        // back as the last activity.
        if (lastActivityId == null) {
            lastActivityId = "OTHER";
        }
        setActivityId(lastActivityId);
        
        // Open the activity chooser when the spinner is touched
        txtActivity.setOnTouchListener((v, event) -> {
            // The listener returns true for every event, which consumes them, so the spinner's own
            // dropdown never opens. Only ACTION_UP launches the chooser, so one tap starts it
            // once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Start the activity chooser activity
                startActivityForResult(new Intent(getActivity(), SelectActivity.class), Constants.REQUEST_CODE_SELECT_ACTIVITY);
            }
            return true;
        });
        
        // Runs before updateView and the click handlers, all of which call PointsDao.count.
        PointsDao.createTable(getContext());
        
        // The listener gets no location updates until onResume registers it.
        trackRecordListener = new TrackRecordListener();
        
        // The first refresh runs at once; the loop below then takes over after one second.
        updateView();
        
        // Update the view every second
        updateViewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The refresh is skipped when the fragment is detached or the window lacks focus,
                // for example while a dialog is shown. The loop still reschedules, so refreshing
                // resumes when focus returns.
                if (getActivity() != null && getActivity().hasWindowFocus()) {
                    updateView();
                }
                // onDestroyView removes this loop from the handler, and onDestroy sets the handler
                // to null.
                if (updateViewHandler != null) {
                    updateViewHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh loop and the animation stop with the view; onCreateView starts them again.
        updateViewHandler.removeCallbacksAndMessages(null);
        // pauseAnimator stays null if the pause button was never shown.
        if (pauseAnimator != null) {
            pauseAnimator.cancel();
        }
        unbinder.unbind();
    }
    
    /**
     * Update the displayed information about points and stats.
     */
    private void updateView() {
        // Refresh computed values
        AppContext.getInstance().getComputationHelper().update(getContext());

        // Update GPS status
        if (trackRecordListener.isProviderEnabled()) {
            // The status has three states: provider off, provider on but waiting for a fix, and
            // fix acquired. Each sets a matching icon as the right-hand compound drawable, with 0
            // meaning no drawable on the other sides.
            if (trackRecordListener.isGpsFix()) {
                txtRecordStatus.setText(R.string.gps_fix_acquired);
                txtRecordStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_found, 0);
            } else {
                txtRecordStatus.setText(R.string.waiting_gps_fix);
                txtRecordStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_searching, 0);
            }
        } else {
            txtRecordStatus.setText(R.string.gps_off);
            txtRecordStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.location_off, 0);
        }
        
        // Show/hide upload button
        btnUploadRecord.setVisibility(PointsDao.count(getContext()) > 0 ? View.VISIBLE : View.INVISIBLE);
        
        // The helper is read after its update call at the top of this method, so the figures match
        // the current points.
        ComputationHelper helper = AppContext.getInstance().getComputationHelper();
        
        // Update stats
        txtSpeed.setText(FormatUtil.formatSpeed(trackRecordListener.getCurrentSpeed()));
        txtAvgSpeed.setText(FormatUtil.formatSpeed(helper.getAverageSpeed()));
        txtDistance.setText(FormatUtil.formatDistance(helper.getDistance()));
        // Calories are rounded to whole kilocalories and formatted with the US locale, so 152.6 is
        // shown as "153kcal".
        txtCalories.setText(String.format(Locale.US, "%skcal", Math.round(helper.getTotalCalorie())));
        // The duration is treated as seconds and shown as h:mm:ss. For example, 3725 gives
        // 1:02:05. Hours do not wrap, so 90000 gives 25:00:00.
        long duration = helper.getDuration();
        txtDuration.setText(String.format(Locale.getDefault(), "%d:%02d:%02d",
                duration / 3600, (duration % 3600) / 60, (duration % 60)));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The fragment's own listener, which feeds the status line and the current speed, stops
        // receiving updates while the fragment is paused. removeUpdates targets only this
        // listener, not the service started by startRecording.
        if (trackRecordListener != null) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(trackRecordListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trackRecordListener != null) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // The listener is registered only when fine location permission is granted. It then
            // gets updates at most every 5000 ms and 10 m on the GPS provider; otherwise it gets
            // none.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, trackRecordListener);
            }
        }
    }
    
    /**
     * Receive result from another activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Results other than OK are ignored. Backing out of the chooser keeps the current
        // activity, and backing out of the upload screen keeps the points.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_SELECT_ACTIVITY) { // Activity chooser
                String activityId = result.getStringExtra("com.lordavex.trackino.activity");
                // Saves the chosen activity as the preference and rebinds the spinner to it.
                setActivityId(activityId);
            }
            if (requestCode == Constants.REQUEST_CODE_TRACK_UPLOAD) { // Track uploader
                String trackTitle = result.getStringExtra("com.lordavex.trackino.trackTitle");
                // The rating defaults to -1 when the extra is absent; the two share flags default
                // to false.
                int trackRating = result.getIntExtra("com.lordavex.trackino.trackMood", -1);
                boolean facebookShare = result.getBooleanExtra("com.lordavex.trackino.facebookShare", false);
                boolean twitterShare = result.getBooleanExtra("com.lordavex.trackino.twitterShare", false);
                // This is null when the extra is absent, and it is passed on as is.
                List<Long> selectedImagesId = (ArrayList<Long>) result.getSerializableExtra("com.lordavex.trackino.selectedImages");
                uploadTrack(trackTitle, trackRating, facebookShare, twitterShare, selectedImagesId);
            }
        }
    }
    
    /**
     * Save the track and start uploading it.
     * 
     * @param trackTitle Track title
     * @param trackRating Track mood
     * @param facebookShare Share on Facebook
     * @param twitterShare Share on Twitter
     * @param selectedImagesId Selected images
     */
    private void uploadTrack(String trackTitle, int trackRating, boolean facebookShare, boolean twitterShare, List<Long> selectedImagesId) {
        // Save the metadata in the Trackino database
        ComputationHelper helper = AppContext.getInstance().getComputationHelper();
        // Distance and duration come from the helper now, before startNewTrack below resets the
        // points.
        TrackDto track = new TrackDto();
        // A random UUID gives each stored track its own ID.
        track.setId(UUID.randomUUID().toString());
        track.setActivityId(getActivityId());
        // The date is the upload time in epoch milliseconds, not the recording start.
        track.setDate(new Date().getTime());
        track.setDistance(helper.getDistance());
        track.setDuration(helper.getDuration());
        track.setSelectedImages(selectedImagesId);
        
        try {
            // If the export throws, the method returns before anything is stored, so the recorded
            // points stay for another try.
            track.setJson(LocationUtil.exportTrack(getContext().getApplicationContext(), getActivityId(), trackTitle, trackRating));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error exporting track", e);
            return;
        }
        
        // The table must exist before the track is inserted. A track that could not be stored
        // keeps its recorded points, as a failed export does.
        TracksDao.createTable(getContext().getApplicationContext());
        // addTrack returning false ends the method early, so the points are not reset and no
        // upload service starts.
        if (!TracksDao.addTrack(getContext().getApplicationContext(), track, facebookShare, twitterShare)) {
            return;
        }
        
        // Reset the recorded points
        PointsDao.startNewTrack(getContext().getApplicationContext());
        
        // The uploader service starts whether or not the user is logged in; the branch below only
        // changes what the user is told.
        getContext().startService(new Intent(getContext(), TrackUploaderService.class));
        
        // A logged-out user is offered a login. Yes opens LoginActivity and finishes the host
        // activity, while No just closes the dialog.
        if (AppContext.getInstance().isLoggedIn()) {
            Toast.makeText(getContext(), R.string.track_uploading, Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.upload_need_register_title)
                .setMessage(R.string.upload_need_register_message)
                .setCancelable(true)
                .setPositiveButton(R.string.upload_need_register_yes, (dialog, id) -> {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().finish();
                })
                .setNegativeButton(R.string.upload_need_register_no, (dialog, id) -> {
                    dialog.cancel();
                })
                .create()
                .show();
        }
    }
    
    /**
     * Start recording a new track.
     */
    private void startRecording() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Recording starts only when the GPS provider is enabled. Otherwise the dialog links to
        // the location settings, and the user must press start again after enabling GPS.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            setAnimatedPauseButton();
            getContext().startService(new Intent(getContext(), GPSLoggerService.class));
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.gps_disabled_title)
                .setMessage(R.string.gps_disabled_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (d, id) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (d, id) -> {
                    d.dismiss();
                })
                .create();
            dialog.show();
        }
    }

    /**
     * Stop recording a track.
     */
    private void stopRecording() {
        // The button is switched back to start, and its level animation stopped.
        pauseAnimator.cancel();
        // Switches the button back to its start look before stopping the service.
        btnStartRecord.setBackgroundResource(R.drawable.btn_start);
        getContext().stopService(new Intent(getContext(), GPSLoggerService.class));
    }
    
    /**
     * Cleaning up handler.
     */
    @Override
    public void onDestroy() {
        // run() checks this field before rescheduling, so nulling it ends the loop even if a run
        // is already in progress.
        updateViewHandler = null;
        super.onDestroy();
    }
    
    /**
     * Create menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // Check if a camera is available
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category. The
        // item is added only when some camera activity resolves.
        ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            menu.add(Menu.NONE, R.id.camera, Menu.NONE, R.string.open_camera)
                .setIcon(R.drawable.ic_camera_white_48dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }
    
    /**
     * React to menu item click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the camera item as handled; other items take the parent's result.
        boolean ret = true;
        
        switch (item.getItemId()) {
        case R.id.camera:
            // Start the camera app
            try {
                // If no activity handles the intent at click time, the catch logs the error
                // instead of letting the exception propagate.
                startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
            } catch (ActivityNotFoundException e) {
                Log.e("MainActivity", "Error opening camera app", e);
            }
            break;
        
        default:
            // Let the parent handle other menu items
            ret = super.onOptionsItemSelected(item);
            break;
        }
        
        return ret;
    }
    
    /**
     * Set the current activity ID.  
     * 
     * @param activityId Activity ID
     */
    private void setActivityId(String activityId) {
        // Each change stores the preference and builds a new single-item adapter, which is where
        // getActivityId reads the ID.
        PreferenceUtil.setLastActivity(getContext(), activityId);
        txtActivity.setAdapter(new SingleActivitySpinnerAdapter(getContext(), activityId));
    }

    /**
     * Returns the ID of the activity.
     * 
     * @return The activity ID
     */
    private String getActivityId() {
        // This cast holds because setActivityId is the only place that sets the spinner's adapter.
        SingleActivitySpinnerAdapter adapter = (SingleActivitySpinnerAdapter) txtActivity.getAdapter();
        return adapter.getActivityId();
    }
    
    /**
     * Display a pause button with an animated icon.
     */
    private void setAnimatedPauseButton() {
        // The background must be set first, because the animator targets the drawable that
        // getBackground returns afterwards.
        btnStartRecord.setBackgroundResource(R.drawable.btn_pause);
        
        // Animate the background by cycling through its levels
        pauseAnimator = ObjectAnimator.ofInt(btnStartRecord.getBackground(), "Level", 0, 10000);
        // Drawable levels run from 0 to 10000. The animator sweeps that range linearly every 2000
        // ms and repeats until cancel is called in stopRecording or onDestroyView.
        pauseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pauseAnimator.setDuration(2000);
        pauseAnimator.setInterpolator(new LinearInterpolator());
        pauseAnimator.start();
    }
}
