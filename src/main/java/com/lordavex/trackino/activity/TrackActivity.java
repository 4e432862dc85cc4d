/*
 * Shows one recorded track, resolving its id from an intent extra or a shared link and then firing
 * three independent asynchronous requests for the track, its comments and its media, each filling
 * its own part of the sliding layout when it returns. The loaded JSON is kept in trackData,
 * commentData and mediaData, which the menus, context menus and edit flow read later. Ownership is
 * worked out by comparing the logged-in user's id with the track owner's id, and it gates the
 * owner menu items, mood/title editing, photo deletion and comment deletion. Edits, likes,
 * comments, uploads and deletions go back through the same API; uploads and edits re-run the
 * matching populate method.
 */
package com.lordavex.trackino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.text.Html;
import android.text.format.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.klinker.android.sliding.SlidingActivity;
import com.lordavex.android.util.DialogUtil;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.constant.Constants;
import com.lordavex.trackino.model.application.ApiHelper;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.CommentAdapter;
import com.lordavex.trackino.ui.adapter.LikeAdapter;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.ResourceUtil;
import com.lordavex.trackino.util.UIUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Track view.
 */
public class TrackActivity extends SlidingActivity {
    /**
     * Track ID.
     */
    String trackId = null;
    
    /**
     * Track JSON data.
     */
    JSONObject trackData;
    
    /**
     * Media JSON data.
     */
    JSONObject mediaData;
    
    /**
     * Comment JSON data.
     */
    JSONObject commentData;
    
    /**
     * Selected photo.
     */
    View selectedPhotoView;
    
    /**
     * Progress bar.
     */
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    
    /**
     * Button add comment.
     */
    @BindView(R.id.btnAddComment)
    protected ImageButton btnAddComment;
    
    /**
     * Track mood image.
     */
    @BindView(R.id.trackMoodImageView)
    protected ImageView trackMoodImageView;
    
    /**
     * Track mood text.
     */
    @BindView(R.id.trackMoodTextView)
    protected TextView trackMoodTextView;
    
    /**
     * Track mood.
     */
    @BindView(R.id.trackMood)
    protected View trackMood;
    
    /**
     * Separator below track mood.
     */
    @BindView(R.id.trackMoodSeparator)
    protected View trackMoodSeparator;
    
    /**
     * Track title text.
     */
    @BindView(R.id.titleTextView)
    protected TextView titleTextView;
    
    /**
     * Track title.
     */
    @BindView(R.id.titleView)
    protected View titleView;
    
    /**
     * Separator below track title.
     */
    @BindView(R.id.titleSeparator)
    protected View titleSeparator;
    
    /**
     * Progress bar comments.
     */
    @BindView(R.id.progressBarComments)
    protected View progressBarComments;
    
    /**
     * Add comment view.
     */
    @BindView(R.id.addComment)
    protected View addComment;
    
    /**
     * In-scroll title.
     */
    @BindView(R.id.large_title)
    protected TextView largeTitle;
    
    /**
     * Profile image.
     */
    @BindView(R.id.profileImg)
    protected ImageView profileImg;
    
    /**
     * Photos list.
     */
    @BindView(R.id.listPhotos)
    protected GridLayout listPhotos;
    
    /**
     * Comments list.
     */
    @BindView(R.id.listComments)
    protected ListView listComments;
    
    /**
     * Empty comment list indicator.
     */
    @BindView(R.id.empty_listComments)
    protected TextView emptyListComments;
    
    /**
     * User summary.
     */
    @BindView(R.id.txtSummary)
    protected TextView txtSummary;
    
    /**
     * User activity.
     */
    @BindView(R.id.txtActivity)
    protected TextView txtActivity;
    
    /**
     * Like button.
     */
    @BindView(R.id.btnLike)
    protected SwitchCompat btnLike;
    
    /**
     * Track distance.
     */
    @BindView(R.id.txtDistance)
    protected TextView txtDistance;
    
    /**
     * Average speed.
     */
    @BindView(R.id.txtAvgSpeed)
    protected TextView txtAvgSpeed;
    
    /**
     * Maximum speed.
     */
    @BindView(R.id.txtMaxSpeed)
    protected TextView txtMaxSpeed;
    
    /**
     * Minimum elevation.
     */
    @BindView(R.id.txtMinElevation)
    protected TextView txtMinElevation;
    
    /**
     * Maximum elevation.
     */
    @BindView(R.id.txtMaxElevation)
    protected TextView txtMaxElevation;
    
    /**
     * Duration.
     */
    @BindView(R.id.txtDuration)
    protected TextView txtDuration;
    
    /**
     * Active duration.
     */
    @BindView(R.id.txtActiveDuration)
    protected TextView txtActiveDuration;
    
    /**
     * Calories.
     */
    @BindView(R.id.txtCalories)
    protected TextView txtCalories;
    
    /**
     * Track data.
     */
    @BindView(R.id.trackData)
    protected LinearLayout trackDataView;
    
    /**
     * Total likes.
     */
    @BindView(R.id.txtLikes)
    protected TextView txtLikes;
    
    /**
     * Photo touch overlay.
     */
    @BindView(R.id.photo_touch_intercept_overlay)
    protected View photoTouchOverlay;
    
    /**
     * Performance button.
     */
    @BindView(R.id.performanceButton)
    protected View performanceButton;
    
    /**
     * Add comment field.
     */
    @BindView(R.id.txtAddComment)
    protected EditText txtAddComment;
    
    /**
     * Map image target, held here so that it stays referenced while loading.
     */
    Target target = new Target() {
        // Nothing is shown while the static map loads; the header keeps whatever it had.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
        
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The map request can finish after the user has closed the screen, so the bitmap is
            // only applied while the activity is still live.
            if (!isFinishing()) {
                setImage(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed map download falls back to the bundled map drawable, under the same
            // still-live check as the success path.
            if (!isFinishing()) {
                setImage(R.drawable.map);
            }
        }
    };
    
    /**
     * Overrides the base class setup hook: resolves the track id, builds and binds the layout,
     * then starts the three loads. Nothing here waits for a response; the UI is completed by the
     * callbacks.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        // Get the track ID
        this.trackId = getIntent().getStringExtra("com.lordavex.trackino.trackId");
        // With no extra, the id is taken from a link of the form app_url + "/#!/track/<id>"; for a
        // link ending in "/#!/track/ab12-cd" group 1 is "ab12-cd". Only lowercase letters, digits
        // and hyphens are captured, so capitals end the match. A link that does not match leaves
        // trackId null.
        if (this.trackId == null && getIntent().getDataString() != null) {
            Pattern p = Pattern.compile(getString(R.string.app_url) + "/#!/track/([a-z0-9\\-]+)");
            Matcher m = p.matcher(getIntent().getDataString());
            if (m.find()) {
                this.trackId = m.group(1);
            }
        }
        // Without an id there is nothing to load, so the screen closes before any layout is set or
        // bound.
        if (this.trackId == null) {
            finish();
            return;
        }

        // Change the default title
        setTitle("");

        // Fullscreen with map in background
        enableFullscreen();
        // Colors and content must be set before binding, because the @BindView fields are looked
        // up in the layout inflated by setContent.
        setPrimaryColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        setContent(R.layout.track_activity);
        ButterKnife.bind(this);
        largeTitle.setTextColor(Color.parseColor("#666666"));
        // Load data
        populateTrack();
        // The three requests run in parallel and can complete in any order, so each fills only its
        // own views and reads no other response.
        populateComment();
        populateMedia();
    }

    /**
     * Populate the track view content.
     */
    private void populateTrack() {
        // Load track data
        progressBar.setVisibility(View.VISIBLE);
        // Track statistics stay hidden behind the spinner until the track response arrives.
        trackDataView.setVisibility(View.GONE);
        // The track request; on success every track-dependent view and listener is set up, on
        // failure the screen closes.
        AppContext.getInstance().getApi(this).track().get(trackId).enqueue(new Callback<JSONObject>(this) {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                // Stored in the field because editTrack, the options menu and the photo context
                // menu read it after this callback returns.
                trackData = response.body();
                
                // Track name
                setTitle(getString(R.string.track_activity_name,
                        FormatUtil.formatDistance(trackData.optLong("distance", 0)),
                        trackData.optString("placeName")));

                // Track images
                String encodedPath = trackData.optString("googleEncodedPath");
                // The map image is fetched by URL-encoding the track's encoded polyline into a
                // static map request and loading it into the target field, whose callbacks set the
                // header image.
                AppContext.getInstance().getApi(TrackActivity.this).picasso()
                    .load("https://maps.googleapis.com/maps/api/staticmap?path=color:0xff4e00ff|weight:3|enc:" +
                            StringUtil.encodeURL(encodedPath) + "&size=1000x500&key=" +
                            getString(R.string.google_maps_api_key) + "&sensor=false")
                    .into(target);
                
                // On-click map, open the expanded map
                photoTouchOverlay.setOnClickListener((v) -> {
                    // The full map screen receives the current title text and the track's mapPath
                    // array serialised as a JSON string.
                    Intent intent = new Intent(TrackActivity.this, TrackMapActivity.class);
                    intent.putExtra("com.lordavex.trackino.activityTitle", largeTitle.getText());
                    intent.putExtra("com.lordavex.trackino.path", trackData.optJSONArray("mapPath").toString());
                    startActivity(intent);
                });
                
                // The spinner is swapped for the data panel before the fields are filled;
                // everything after this runs in the same callback, so no half-filled state is
                // visible.
                progressBar.setVisibility(View.GONE);
                trackDataView.setVisibility(View.VISIBLE);
                
                // Performance button
                performanceButton.setOnClickListener((view) -> {
                    // The performance screen gets the whole track object as a JSON string rather
                    // than an id, so it needs no request of its own.
                    Intent intent = new Intent(TrackActivity.this, TrackPerformanceActivity.class);
                    intent.putExtra("com.lordavex.trackino.activityTitle", largeTitle.getText());
                    intent.putExtra("com.lordavex.trackino.trackJson", trackData.toString());
                    startActivity(intent);
                });
                
                // optLong and optDouble return 0 for a missing or non-numeric key, with or without
                // the explicit default, so absent statistics display as zero.
                Long distance = trackData.optLong("distance");
                Double avgSpeed = trackData.optDouble("averageSpeed", 0);
                Double maxSpeed = trackData.optDouble("maximumSpeed", 0);
                Long minElevation = trackData.optLong("altitudeMin", 0);
                Long maxElevation = trackData.optLong("altitudeMax", 0);
                Long duration = trackData.optLong("duration");
                Long activeDuration = trackData.optLong("activeDuration");
                Long calories = trackData.optLong("calorie");
                
                txtDistance.setText(FormatUtil.formatDistance(distance));
                txtAvgSpeed.setText(FormatUtil.formatSpeed(avgSpeed));
                txtMaxSpeed.setText(FormatUtil.formatSpeed(maxSpeed));
                txtMinElevation.setText(FormatUtil.formatElevation(minElevation));
                txtMaxElevation.setText(FormatUtil.formatElevation(maxElevation));
                txtDuration.setText(FormatUtil.formatDuration(duration));
                txtActiveDuration.setText(FormatUtil.formatDuration(activeDuration));
                // Calories are shown as the raw whole number inserted into the kcal string
                // resource, without the FormatUtil formatting used for the other statistics.
                txtCalories.setText(getString(R.string.kcal, String.valueOf(calories)));
                
                // Track activity
                String activity = trackData.optJSONObject("activity").optString("name");
                // The activity name from the nested activity object is the key for both the icon
                // and the localised label, and the label is upper-cased in the device locale.
                int drawableId = ResourceUtil.getActivityDrawable(TrackActivity.this, activity);
                txtActivity.setText(ResourceUtil.getActivityName(TrackActivity.this, activity).toUpperCase(Locale.getDefault()));
                txtActivity.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                
                // Track description
                Date trackDate = StringUtil.parseIsoDate(trackData.optString("recordDate"));
                // The owner object supplies the name for the summary, the id used for every
                // ownership check in this callback, and the profile picture.
                JSONObject user = trackData.optJSONObject("user");
                String fullname = user.optString("fullName");
                String userId = user.optString("id");
                // The summary is an HTML string resource filled with owner name, place and a
                // relative time such as "3 hours ago"; minResolution 0 allows units down to
                // seconds.
                txtSummary.setText(Html.fromHtml(getString(R.string.track_summary,
                        fullname,
                        trackData.optString("placeName", ""),
                        DateUtils.getRelativeTimeSpanString(trackDate.getTime(), new Date().getTime(), 0))));
                
                // Current user ID, null if anonymous
                String currentUserId;
                // An anonymous user gets a null id; the later equals calls with null return false,
                // so an anonymous user never counts as the owner or as a liker.
                if (AppContext.getInstance().isLoggedIn()) {
                    currentUserId = AppContext.getInstance().getUserInfo().optString("id");
                } else {
                    currentUserId = null;
                }
                
                // Profile picture
                JSONObject profileSmallDocument = user.optJSONObject("profileSmallDocument");
                // A profile picture is fetched by document id from the API, with the default image
                // as placeholder; without a document the default is set directly.
                if (profileSmallDocument != null) {
                    String url = getString(R.string.api_url) + "/document/" + profileSmallDocument.optString("id");
                    AppContext.getInstance().getApi(TrackActivity.this).picasso()
                            .load(url)
                            .placeholder(R.drawable.default_profile)
                            .into(profileImg);
                } else {
                    profileImg.setImageResource(R.drawable.default_profile);
                }
                
                // Mood
                if (trackData.isNull("mood")) {
                    // A null or missing mood hides both the mood row and its separator.
                    trackMood.setVisibility(View.GONE);
                    trackMoodSeparator.setVisibility(View.GONE);
                } else {
                    trackMood.setVisibility(View.VISIBLE);
                    trackMoodSeparator.setVisibility(View.VISIBLE);
                    
                    // Change the mood image and text in the view
                    int mood = trackData.optInt("mood") + 1;
                    int moodImageId = getResources().getIdentifier("mood_" + mood, "drawable", getPackageName());
                    trackMoodImageView.setImageResource(moodImageId);
                    int moodTextId = getResources().getIdentifier("track_mood_" + mood, "string", getPackageName());
                    trackMoodTextView.setText(moodTextId);
                    
                    // On click, edit the track
                    trackMood.setOnClickListener((v) -> {
                        // Tapping the mood only opens the editor for the logged-in owner; for
                        // anyone else the tap does nothing.
                        if (AppContext.getInstance().isLoggedIn() && userId.equals(currentUserId)) {
                            editTrack();
                        }
                    });
                }
                
                // Title
                if (trackData.isNull("title")) {
                    // A null or missing title hides the title row and separator, in the same way
                    // as the mood.
                    titleView.setVisibility(View.GONE);
                    titleSeparator.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleSeparator.setVisibility(View.VISIBLE);
                    titleTextView.setText(trackData.optString("title"));
                    
                    // On click, edit the track
                    titleView.setOnClickListener((v) -> {
                        // The same owner-only rule as the mood row guards editing from the title.
                        if (AppContext.getInstance().isLoggedIn() && userId.equals(currentUserId)) {
                            editTrack();
                        }
                    });
                }
                
                // On click, open the owner's profile
                profileImg.setOnClickListener((v) -> {
                    // Tapping the profile picture opens the owner's profile by their user id.
                    Intent intent = new Intent(TrackActivity.this, ViewActivity.class);
                    intent.putExtra("com.lordavex.trackino.userId", user.optString("id"));
                    startActivity(intent);
                });
                
                // Likes
                boolean isLiked = false;
                // A one-element array so the lambdas below can read a value computed after they
                // are declared, since captured locals must be effectively final.
                final int[] likesCount = {0};
                JSONArray likes = trackData.optJSONArray("likes");
                if (likes != null) {
                    // likesCount ends up as the number of likes from other users: with 4 likes,
                    // one of them by the current user, isLiked becomes true and likesCount 3; with
                    // none by the current user it stays 4.
                    likesCount[0] = likes.length();
                    for (int i = 0; i < likes.length(); i++) {
                        JSONObject like = likes.optJSONObject(i);
                        // Each like is expected to carry a nested user object whose id is compared
                        // with the current user's.
                        String likeUserId = like.optJSONObject("user").optString("id");
                        if (likeUserId.equals(currentUserId)) {
                            isLiked = true;
                            likesCount[0] = likes.length() - 1;
                            break;
                        }
                    }
                }
                // setChecked here runs before any click listener exists, so restoring the state
                // sends no request.
                btnLike.setChecked(isLiked);

                // Likes need a logged-in user, so the switch is hidden for anonymous viewers and
                // no listener is attached.
                if (!AppContext.getInstance().isLoggedIn()) {
                    // Anonymous user, hide like button
                    btnLike.setVisibility(View.GONE);
                } else {
                    // Add LIKE click callback
                    btnLike.setOnClickListener((v) -> {
                        // The switch has already toggled when the click arrives, so checked means
                        // the user just liked and unchecked means they just unliked.
                        Call<JSONObject> likeCall;
                        if (btnLike.isChecked()) {
                            likeCall = AppContext.getInstance().getApi(TrackActivity.this).track().createLike(trackId);
                        } else {
                            likeCall = AppContext.getInstance().getApi(TrackActivity.this).track().deleteLike(trackId);
                        }
                        
                        // Only failure is handled: the switch is flipped back and the text
                        // recomputed, so the screen returns to the state before the click.
                        likeCall.enqueue(new Callback<JSONObject>(TrackActivity.this) {
                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                Toast.makeText(TrackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                // The server kept the former state: so do the switch and the text
                                btnLike.setChecked(!btnLike.isChecked());
                                updateLikes(likes, likesCount[0], btnLike.isChecked());
                            }
                        });
                        // The text updates at once from the new switch state, before the server
                        // answers; the failure callback undoes it if needed.
                        updateLikes(likes, likesCount[0], btnLike.isChecked());
                    });
                }

                // Initial likes text from the state loaded with the track.
                updateLikes(likes, likesCount[0], btnLike.isChecked());

                // Now we know our ownership, update the menu
                invalidateOptionsMenu();
            }

            // A failed track load leaves nothing to show, so a toast explains and the screen
            // closes.
            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                Toast.makeText(TrackActivity.this, R.string.track_not_found, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Loads the comment list, wires profile opening and comment submission, and hides the form for
     * anonymous users. The list is registered for context menus so a long press reaches
     * onCreateContextMenu with the list's id.
     */
    private void populateComment() {
        registerForContextMenu(listComments);
        AppContext.getInstance().getApi(this).track().getComments(trackId).enqueue(new Callback<JSONObject>(this) {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                // Stored so onCreateContextMenu can tell whether comments have loaded before
                // building the comment menu.
                commentData = response.body();
                
                // Display comments
                progressBarComments.setVisibility(View.GONE);
                // The adapter is created once here and captured by the submit lambda below, which
                // appends to it instead of reloading the list.
                CommentAdapter commentAdapter = new CommentAdapter(TrackActivity.this, commentData.optJSONArray("items"));
                
                listComments.setVisibility(View.VISIBLE);
                listComments.setAdapter(commentAdapter);
                // Repeated after each comment added or deleted in this class, so the list is
                // re-measured against its current items.
                UIUtil.setListViewHeightBasedOnItems(listComments);
                listComments.setEmptyView(emptyListComments);
                // Callback when a comment is clicked; open the corresponding user profile
                listComments.setOnItemClickListener((parent, view, position, id) -> {
                    // The adapter is read from the clicked list, and a null item opens nothing.
                    CommentAdapter ca = (CommentAdapter) parent.getAdapter();
                    JSONObject comment = ca.getItem(position);
                    if (comment != null) {
                        Intent intent = new Intent(TrackActivity.this, ViewActivity.class);
                        intent.putExtra("com.lordavex.trackino.userId", comment.optJSONObject("user").optString("id"));
                        // CLEAR_TOP means that if a profile screen is already in the task, the
                        // activities above it are removed and it is brought to the front rather
                        // than stacked again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                
                // Callback on comment submit
                btnAddComment.setOnClickListener((v) -> {
                    // Check the comment field
                    String comment = txtAddComment.getText().toString().trim();
                    // The text is trimmed first, so a whitespace-only comment is rejected the same
                    // as an empty one.
                    if (comment.length() == 0) {
                        Toast.makeText(TrackActivity.this, R.string.add_comment_empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    // Hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // With no focused view the null token is passed through unchanged.
                    View focusedView =  getCurrentFocus();
                    inputManager.hideSoftInputFromWindow(focusedView == null ? null : focusedView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    // Send comment to server
                    btnAddComment.setEnabled(false);
                    // The button is disabled just before this call and re-enabled in both
                    // callbacks, so one comment is in flight at a time and the button stays usable
                    // after a failure.
                    AppContext.getInstance().getApi(TrackActivity.this).track().createComment(trackId, comment)
                        .enqueue(new Callback<JSONObject>(TrackActivity.this) {
                            @Override
                            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                // Clear the comment box and refresh the comment list
                                Toast.makeText(TrackActivity.this, R.string.add_comment_ok, Toast.LENGTH_LONG).show();
                                txtAddComment.setText("");
                                // The created comment comes back under "item" and is appended
                                // locally, so the list reflects the new comment without another
                                // request.
                                JSONObject item = response.body().optJSONObject("item");
                                commentAdapter.addComment(item);
                                UIUtil.setListViewHeightBasedOnItems(listComments);
                                btnAddComment.setEnabled(true);
                            }
                            
                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                Toast.makeText(TrackActivity.this, R.string.add_comment_fail, Toast.LENGTH_LONG).show();
                                btnAddComment.setEnabled(true);
                            }
                        });
                });
            }
        });
        
        // This check runs straight away, before the comments arrive, so anonymous users never see
        // the form.
        if (!AppContext.getInstance().isLoggedIn()) {
            // Remove the add comment form
            addComment.setVisibility(View.GONE);
        }
    }
    
    /**
     * Display the media list.
     */
    private void populateMedia() {
        // The grid is emptied first because this method also runs after each successful upload,
        // and items would otherwise be duplicated.
        listPhotos.removeAllViews();
        AppContext.getInstance().getApi(this).media().get(trackId).enqueue(new Callback<JSONObject>(this) {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                mediaData = response.body();
                // The media request fills the grid with one inflated item per entry of the "items"
                // array.
                JSONArray mediaList = mediaData.optJSONArray("items");
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < mediaList.length(); i++) {
                    // Inflated with attachToRoot false so the item takes the grid's layout params
                    // but is only added after it is configured.
                    View photoItemView = inflater.inflate(R.layout.photo_item, listPhotos, false);
                    final JSONObject media = mediaList.optJSONObject(i);
                    // The media JSON is stored as the view tag; the delete-media handler reads the
                    // id back from it.
                    photoItemView.setTag(media);
                    ImageView thumbnail = photoItemView.findViewById(R.id.thumbnail);
                    // Thumbnails are loaded from the small document of each media entry, by
                    // document id from the API.
                    String smallDocumentId = media.optJSONObject("smallDocument").optString("id");
                    String url = getString(R.string.api_url) + "/document/" + smallDocumentId;
                    AppContext.getInstance().getApi(TrackActivity.this).picasso()
                    .load(url).into(thumbnail);
                    
                    photoItemView.setOnClickListener((v) -> {
                        Intent intent = new Intent(TrackActivity.this, MediaActivity.class);
                        intent.putExtra("com.lordavex.trackino.media", media.optString("id"));
                        // The media screen receives the tapped media id together with the whole
                        // media list as JSON.
                        intent.putExtra("com.lordavex.trackino.mediaJson", mediaData.toString());
                        startActivity(intent);
                    });
                    
                    // Each photo registers this activity for context menus, which recognises it by
                    // the photoItem id.
                    photoItemView.setOnCreateContextMenuListener(TrackActivity.this);
                    listPhotos.addView(photoItemView);
                }
            }
        });
    }
    
    /**
     * Creation of a context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Two independent checks build the menu: one for a long-pressed photo and one for a
        // long-pressed comment; anything else gets only the superclass menu.
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // Menu for photos
        if (trackData != null && v.getId() == R.id.photoItem && AppContext.getInstance().isLoggedIn()) {
            // Remembered here because the delete-media handler runs later and receives only the
            // menu item, not the view.
            selectedPhotoView = v;
            
            // If this is my photo
            String currentUserId = AppContext.getInstance().getUserInfo().optString("id");
            // Photo ownership is taken from the track owner, not the photo itself, so only the
            // track owner gets the delete-photo menu.
            String mediaUserId = trackData.optJSONObject("user").optString("id");
            if (currentUserId.equals(mediaUserId)) {
                // Set the item menu
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.media_context_menu, menu);
            }
        }
        
        // Menu for comments
        if (commentData != null && v.getId() == R.id.listComments && AppContext.getInstance().isLoggedIn()) {
            // For a list view the menu info carries the pressed row's position, which locates the
            // comment in the adapter.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CommentAdapter ca = (CommentAdapter) listComments.getAdapter();
            JSONObject comment = ca.getItem(info.position);
            
            // If this is my comment
            String currentUserId = AppContext.getInstance().getUserInfo().optString("id");
            String commentUserId = comment.optJSONObject("user").optString("id");
            // Only the author of a comment gets the delete-comment menu.
            if (currentUserId.equals(commentUserId)) {
                // Set the item menu
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.comment_context_menu, menu);
            }
        }
    }
    
    /**
     * Context menu item selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both delete actions ask for confirmation first; the request is only sent from the
        // positive button.
        switch (item.getItemId()) {
            case R.id.btnDeleteComment:
                new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_comment_confirm_title)
                    .setMessage(R.string.delete_comment_confirm)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        // The menu info is read again from the item so the position matches the
                        // row that was long-pressed.
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        CommentAdapter ca = (CommentAdapter) listComments.getAdapter();
                        JSONObject comment = ca.getItem(info.position);
                        if (comment != null) {
                            AppContext.getInstance().getApi(TrackActivity.this).track().deleteComment(trackId, comment.optString("id"))
                            .enqueue(new Callback<JSONObject>(TrackActivity.this) {
                                @Override
                                public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                    // On success the row at that same position is removed from the
                                    // adapter and the list re-measured.
                                    ca.delete(info.position);
                                    UIUtil.setListViewHeightBasedOnItems(listComments);
                                }
                                
                                public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                    Toast.makeText(TrackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> {
                        // User clicked cancel button
                        dialog.dismiss();
                    })
                    .create()
                    .show();
                return true;
                
            case R.id.btnDeleteMedia:
                new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_media_confirm_title)
                    .setMessage(R.string.delete_media_confirm)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        // The photo to delete is the one stored when its context menu was built.
                        if (selectedPhotoView != null) {
                            final JSONObject media = (JSONObject)selectedPhotoView.getTag();
                            AppContext.getInstance().getApi(TrackActivity.this).media().delete(trackId, media.optString("id"))
                                    .enqueue(new Callback<JSONObject>(TrackActivity.this) {
                                        @Override
                                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                            // The photo view is removed from the grid only after
                                            // the server confirms; on failure it stays and a toast
                                            // is shown.
                                            listPhotos.removeView(selectedPhotoView);
                                        }
                                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                            Toast.makeText(TrackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> {
                        // User clicked cancel button
                        dialog.dismiss();
                    })
                    .create()
                    .show();
                return true;
                
            default:
                // Returning false lets other handlers process items not handled here.
                return false;
        }
    }

    /**
     * Update the list of people who like this track.
     * 
     * @param likes List of likes
     * @param likesCount Likes count
     * @param isSelfLiked Current user liked this track
     */
    final void updateLikes(JSONArray likes, int likesCount, boolean isSelfLiked) {
        // Builds the likes text from the count of other users and whether the current user likes
        // the track, and makes the text open the list of likers when there are any. With
        // self-liked and 0 others the "just me" string is used; with self-liked and 3 others the
        // "me" string with "3"; not self-liked with 0 others leaves the text empty and hides it.
        String likesText = "";
        if (isSelfLiked) {
            if (likesCount == 0) {
                likesText = getString(R.string.track_likes_just_me);
            } else {
                likesText = getString(R.string.track_likes_me, String.valueOf(likesCount));
            }
        } else if (likesCount > 0) {
            likesText = getString(R.string.track_likes, String.valueOf(likesCount));
        }
        if (likesText.length() != 0) {
            txtLikes.setVisibility(View.VISIBLE);
            txtLikes.setText(likesText);
        } else {
            txtLikes.setVisibility(View.GONE);
        }
        
        // Display who likes this track
        if (likes != null && likes.length() > 0) {
            // A fresh adapter and dialog are built on each tap from the array passed in.
            txtLikes.setOnClickListener((v) -> {
                LikeAdapter likeAdapter = new LikeAdapter(TrackActivity.this, likes);
                AlertDialog.Builder builder = new AlertDialog.Builder(TrackActivity.this);
                builder.setTitle(R.string.track_likes_who_title);
                 
                builder.setAdapter(likeAdapter, (dialog, which) -> {
                    // A tapped liker without a user id opens nothing.
                    String userId = likeAdapter.getUserId(which);
                    if (userId != null) {
                        Intent intent = new Intent(TrackActivity.this, ViewActivity.class);
                        intent.putExtra("com.lordavex.trackino.userId", userId);
                        startActivity(intent);
                    }
                });
                 
                builder.create().show();
            });
        } else {
            // Without likes the old listener is cleared, so a stale one cannot open an empty
            // dialog.
            txtLikes.setOnClickListener(null);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the track menu and attaches a plain-text share intent to the share item.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.track_menu, menu);

        // Create the share intent
        MenuItem btnShare = menu.findItem(R.id.btnShare);
        // The share item is expected to carry a support ShareActionProvider, which shows the
        // system's share targets.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(btnShare);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Trackino");
        // The shared link has the same shape that init parses, so opening it leads back to this
        // track.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url) + "/#!/track/" + trackId);
        shareActionProvider.setShareIntent(shareIntent);

        // All owner items start visible here; onPrepareOptionsMenu decides their real visibility.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; edit, photo and delete are owner actions.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed in the action bar.
                // Finish this activity to go away.
                finish();
                return true;
                
            case R.id.btnEditTrack:
                editTrack();
                return true;
                
            case R.id.btnAddPhoto:
                // Call the image picker to select a picture from the gallery
                Intent intentPickPhoto = new Intent(Intent.ACTION_PICK);
                // The picked image comes back through onActivityResult under this request code.
                startActivityForResult(intentPickPhoto, Constants.REQUEST_CODE_PICK_PHOTO);
                return true;
                
            case R.id.btnDeleteTrack:
                deleteTrack(item);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Edit the current track.
     */
    final void editTrack() {
        // Opens the edit screen prefilled from trackData, so it can only run once the track has
        // loaded. A null title or description is sent as an empty string and a null mood as -1;
        // the result comes back in onActivityResult.
        Intent intent = new Intent(TrackActivity.this, TrackEditActivity.class);
        intent.putExtra("com.lordavex.trackino.activityTitle", getTitle());
        intent.putExtra("com.lordavex.trackino.activity", trackData.optJSONObject("activity").optString("name"));
        intent.putExtra("com.lordavex.trackino.title", trackData.isNull("title") ? "" : trackData.optString("title"));
        intent.putExtra("com.lordavex.trackino.description", trackData.isNull("description") ? "" : trackData.optString("description"));
        // -1 stands for no mood both here and in the result read back in onActivityResult.
        intent.putExtra("com.lordavex.trackino.trackMood", trackData.isNull("mood") ? -1 : trackData.optInt("mood"));
        startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_TRACK);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu, which the track callback calls once ownership is
        // known.
        super.onPrepareOptionsMenu(menu);
        
        // Control the elements visibility depending if our ownership
        MenuItem btnAddPhoto = menu.findItem(R.id.btnAddPhoto);
        MenuItem btnEditTrack = menu.findItem(R.id.btnEditTrack);
        MenuItem btnDeleteTrack = menu.findItem(R.id.btnDeleteTrack);
        
        // Consider we are not the owner by default
        btnAddPhoto.setVisible(false);
        // Owner-only items start hidden so they stay hidden for anonymous users and before the
        // track has loaded.
        btnEditTrack.setVisible(false);
        btnDeleteTrack.setVisible(false);
        // Only a logged-in user whose id equals the track owner's id sees add photo, edit and
        // delete.
        if (trackData != null && AppContext.getInstance().isLoggedIn()) {
            // Check if we are the owner
            String currentUserId = AppContext.getInstance().getUserInfo().optString("id");
            String trackUserId = trackData.optJSONObject("user").optString("id");
            if (currentUserId.equals(trackUserId)) {
                btnAddPhoto.setVisible(true);
                btnEditTrack.setVisible(true);
                btnDeleteTrack.setVisible(true);
            }
        }
        
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or editor, or a result without data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        
        if (requestCode == Constants.REQUEST_CODE_PICK_PHOTO) {
            // Uploading a picture
            Uri selectedImage = data.getData();
            // The upload notice is shown before the request is built, so it appears even if
            // building fails.
            Toast.makeText(this, R.string.uploading_photo, Toast.LENGTH_LONG).show();

            // Any exception while building the upload body is reported with the same message as a
            // failed request.
            try {
                // The image is sent as a multipart part named "file" with the fixed filename
                // "picture.jpg", whatever the source format.
                AppContext.getInstance().getApi(this).media().add(trackId,
                        MultipartBody.Part.createFormData("file", "picture.jpg",
                            ApiHelper.createRequestBody(MediaType.parse("application/octet-stream"), this, selectedImage)))
                .enqueue(new Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        Toast.makeText(TrackActivity.this, R.string.photo_upload_ok, Toast.LENGTH_LONG).show();
                        // A successful upload reloads the whole grid, which also clears the
                        // previous items first.
                        populateMedia();
                    }
                    
                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        Toast.makeText(TrackActivity.this, R.string.photo_upload_fail, Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(this, R.string.photo_upload_fail, Toast.LENGTH_LONG).show();
            }
        }
        
        // The edited fields come back as extras under the same keys editTrack sent.
        if (requestCode == Constants.REQUEST_CODE_EDIT_TRACK) {
            // Editing the track
            String activity = data.getStringExtra("com.lordavex.trackino.activity");
            String title = data.getStringExtra("com.lordavex.trackino.title");
            String description = data.getStringExtra("com.lordavex.trackino.description");
            // -1 means no mood and is turned into null for the update request.
            int mood = data.getIntExtra("com.lordavex.trackino.trackMood", -1);
            Toast.makeText(this, R.string.track_edit_progress, Toast.LENGTH_LONG).show();
            AppContext.getInstance().getApi(this).track()
                    .update(trackId, title, description, activity, mood == -1 ? null : mood)
                    .enqueue(new Callback<JSONObject>(this) {
                        @Override
                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                            // The track is reloaded after the server confirms the update.
                            populateTrack();
                        }
                        
                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                            Toast.makeText(TrackActivity.this, R.string.track_edit_fail, Toast.LENGTH_LONG).show();
                        }
                    });
            
            // Refresh the track data right away as well
            populateTrack();
        }
    }

    /**
     * Delete the current track.
     * 
     * @param item Delete menu item
     */
    private void deleteTrack(MenuItem item) {
        // Asks for confirmation, then deletes the track and closes the screen on success.
        new AlertDialog.Builder(this)
            .setTitle(R.string.delete_track_confirm_title)
            .setMessage(R.string.delete_track_confirm)
            .setCancelable(true)
            .setPositiveButton(R.string.yes, (dialog, id) -> {
                // The delete item is hidden while the request runs and shown again on failure.
                item.setVisible(false); 
                AppContext.getInstance().getApi(TrackActivity.this).track().delete(trackId).enqueue(
                        new Callback<JSONObject>(TrackActivity.this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        // A deleted track has nothing left to show, so the screen closes.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        item.setVisible(true);
                        DialogUtil.showOkDialog(TrackActivity.this, R.string.track_delete_fail_title,
                                R.string.track_delete_fail);
                    }
                });
            })
            .setNegativeButton(R.string.no, (dialog, id) -> {
                // User clicked cancel button
                dialog.dismiss();
            })
            .create()
            .show();
    }
}
