/*
 * Shows another user's profile header and a paged list of their posts, and lets a logged-in viewer
 * subscribe or unsubscribe. onCreate reads the user id from the intent, wires the list, retry and
 * swipe-refresh listeners, then calls populateActivity. populateActivity sends two independent
 * requests: one for the profile, which fills the header views, and one for the first feed page of
 * 20, which builds a new PostAdapter. Further pages are requested from the scroll listener, and
 * savedLastVisibleIndex makes sure each list end asks only once. The list's empty view moves from
 * the progress bar to the empty-list view or the retry view, depending on the feed result, and the
 * options menu is built from the cached user info.
 */
package com.lordavex.trackino.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordavex.android.util.DialogUtil;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.PostAdapter;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.ResourceUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ViewActivity extends AppCompatActivity {

    @BindView(R.id.listPostRefresh)
    protected SwipeRefreshLayout listPostRefresh;
    @BindView(R.id.profileImg)
    protected ImageView profileImg;
    @BindView(R.id.txtFullName)
    protected TextView txtFullName;
    @BindView(R.id.txtDescription)
    protected TextView txtDescription;
    @BindView(R.id.txtPreferredActivity)
    protected TextView txtPreferredActivity;
    @BindView(R.id.txtDistance)
    protected TextView txtDistance;
    @BindView(R.id.txtDuration)
    protected TextView txtDuration;
    @BindView(R.id.listPost)
    protected ListView listPost;
    @BindView(R.id.txtTrackCount)
    protected TextView txtTrackCount;
    @BindView(R.id.progressBar)
    protected View progressBar;
    @BindView(R.id.retry)
    protected View retry;
    @BindView(R.id.btnRetry)
    protected Button btnRetry;
    @BindView(R.id.empty_listPost)
    protected View emptyListPost;
    @BindView(R.id.profileData)
    protected View profileData;

    /**
     * Id of the profile being shown, read once from the intent; every request and the subscription
     * check use it.
     */
    private String userId;

    /**
     * List end position that last asked for a page. Starts at -1 so the first time the end of the
     * list is reached always triggers a load, and goes back to -1 with a fresh first page or a
     * failed page.
     */
    private int savedLastVisibleIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an id there is nothing to load, so the activity closes before any layout,
        // binding or request is set up, and nothing below runs with a null id.
        userId = getIntent().getStringExtra("com.lordavex.trackino.userId");
        if (userId == null) {
            finish();
            return;
        }

        setContentView(R.layout.profile_activity);
        // Binding has to come after setContentView, since the annotated fields are looked up in
        // the inflated layout; until then they are null.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            // Show home button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Display a progress bar
        listPost.setEmptyView(progressBar);
        // Each list item is a post object, and opening it passes the id of its nested track object
        // to TrackActivity; a position with no post is ignored.
        listPost.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject post = (JSONObject) parent.getItemAtPosition(position);
            if (post != null) {
                Intent intent = new Intent(ViewActivity.this, TrackActivity.class);
                intent.putExtra("com.lordavex.trackino.trackId", post.optJSONObject("track").optString("id"));
                startActivity(intent);
            }
        });
        listPost.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5 and 10 visible gives 15. This fires when the total is 15,
                // that is when the last item shows.
                int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
                // The visibleItemCount guard stops an empty list, where 0 + 0 equals a total of 0,
                // from counting as having reached the end.
                if (visibleItemCount > 0 && lastVisibleItemIndex == totalItemCount) {
                    // Near the end of the list
                    if (lastVisibleItemIndex != savedLastVisibleIndex) {
                        // Recording the index before the request means later scroll callbacks at
                        // the same end position do nothing. Once new items raise the total, the
                        // next end gets a different index and can ask again.
                        savedLastVisibleIndex = lastVisibleItemIndex;
                        PostAdapter adapter = (PostAdapter) listPost.getAdapter();
                        // The adapter is null until the first feed page succeeds, and hasMorePosts
                        // stops requests once the adapter reports nothing left. The page number is
                        // the loaded count divided by the page size of 20, plus one, using integer
                        // division: with 40 posts loaded, 40 / 20 + 1 asks for page 3.
                        if (adapter != null && adapter.hasMorePosts()) {
                            // Load more posts
                            AppContext.getInstance().getApi(ViewActivity.this).stream()
                                    .stream(userId, 20, (adapter.getPostCount() / 20) + 1)
                                    .enqueue(new Callback<JSONObject>(ViewActivity.this) {
                                        @Override
                                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                            // The page's items array goes to the adapter captured
                                            // when the request was sent.
                                            adapter.addItems(response.body().optJSONArray("items"));
                                        }

                                        @Override
                                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                            // Resetting to -1 means the next time the list end is
                                            // reached, the same page request is sent again.
                                            savedLastVisibleIndex = -1;
                                            Toast.makeText(ViewActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                }
            }
        });
        // The retry view is hidden and the progress bar becomes the empty view again before the
        // profile and the first feed page are reloaded.
        btnRetry.setOnClickListener(v -> {
            retry.setVisibility(View.GONE);
            listPost.setEmptyView(progressBar);
            populateActivity();
        });

        // Swipe to refresh
        listPostRefresh.setOnRefreshListener(() -> {
            // A refresh reloads the profile too and replaces the adapter, so paging starts over
            // from the first page.
            populateActivity();
            // The feed request's onFinish clears the indicator when the reload completes.
        });

        populateActivity();
    }

    /**
     * Sends the profile request and the first-feed request side by side. They share no state, so
     * either may finish first, and each handles its own failure. It is called on create, on retry
     * and on swipe-refresh.
     */
    public void populateActivity() {
        // Get the user profile
        AppContext.getInstance().getApi(this).user().get(userId)
                .enqueue(new Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        JSONObject stats = response.body().optJSONObject("stats");
                        long distance = stats.optLong("distance");

                        // Fill the profile data
                        txtFullName.setText(response.body().optString("fullName").toUpperCase(Locale.US));
                        // isNull is true both when the key is absent and when it holds JSON null,
                        // and either case hides the description.
                        if (response.body().isNull("description")) {
                            txtDescription.setVisibility(View.GONE);
                        } else {
                            txtDescription.setVisibility(View.VISIBLE);
                            txtDescription.setText(response.body().optString("description"));
                        }
                        JSONObject preferredActivity = response.body().optJSONObject("preferredActivity");
                        // With no preferred activity object, the text view keeps whatever it
                        // showed before.
                        if (preferredActivity != null) {
                            txtPreferredActivity.setText(
                                    ResourceUtil.getActivityName(ViewActivity.this, preferredActivity.optString("name")));
                        }
                        txtTrackCount.setText(String.valueOf(stats.optLong("trackCount")));
                        txtDistance.setText(FormatUtil.formatDistance(distance));
                        // formatElapsedTime takes seconds and gives text such as 1:05:00 for 3900.
                        txtDuration.setText(DateUtils.formatElapsedTime(stats.optLong("duration")));

                        // Load the profile image
                        JSONObject profileSmallDocument = response.body().optJSONObject("profileSmallDocument");
                        if (profileSmallDocument != null) {
                            // The image URL is the API base URL string, followed by /document/ and
                            // the document id.
                            String url = getString(R.string.api_url) + "/document/" + profileSmallDocument.optString("id");
                            AppContext.getInstance().getApi(ViewActivity.this).picasso()
                                    .load(url)
                                    .placeholder(R.drawable.default_profile)
                                    .into(profileImg);
                        } else {
                            // Without a small profile document, the default image is set
                            // explicitly, so an image from an earlier load does not linger.
                            profileImg.setImageResource(R.drawable.default_profile);
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        // On failure the header keeps its earlier values, and only a toast is
                        // shown.
                        Toast.makeText(ViewActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });

        // Get the feed
        AppContext.getInstance().getApi(this).stream().stream(userId, 20, 1)
                .enqueue(new Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        // Initialize the adapter once the list of posts was retrieved
                        PostAdapter adapter = new PostAdapter(
                                ViewActivity.this,
                                profileData,
                                response.body().optJSONArray("items"),
                                null,
                                response.body().optInt("total"));
                        // A new adapter replaces any earlier one, and it carries the total the
                        // server reports for deciding whether more pages exist.
                        listPost.setAdapter(adapter);
                        savedLastVisibleIndex = -1;
                        // Only once posts have loaded does an empty list show the empty-list view
                        // instead of the spinner.
                        listPost.setEmptyView(emptyListPost);
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        // The progress bar is hidden and the retry view becomes the empty view, so
                        // a failed first page offers the retry button.
                        progressBar.setVisibility(View.GONE);
                        listPost.setEmptyView(retry);
                    }

                    @Override
                    public void onFinish() {
                        listPostRefresh.setRefreshing(false);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A logged-out viewer gets no action. Otherwise unsubscribe appears when the shown user is
        // among the subscriptions, and subscribe appears when they are not, unless the profile is
        // the viewer's own, in which case neither appears.
        if (AppContext.getInstance().isLoggedIn()) {
            String connectedUserId = AppContext.getInstance().getUserInfo().optString("id");
            if (isSubscribed()) {
                menu.add(Menu.NONE, R.id.unsubscribe, Menu.NONE, R.string.btn_unsubscribe)
                        .setIcon(R.drawable.ic_subscriptions_light)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else if (!connectedUserId.equals(userId)) {
                menu.add(Menu.NONE, R.id.subscribe, Menu.NONE, R.string.btn_subscribe)
                        .setIcon(R.drawable.ic_subscriptions_empty_light)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.subscribe:
            // Both actions share one confirmation flow; the item id picks the dialog text here
            // and, later, the add or delete request.
            case R.id.unsubscribe:
                // Show a confirmation dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (item.getItemId() == R.id.subscribe) {
                    builder.setTitle(R.string.subscribe_confirm_title)
                            .setMessage(R.string.subscribe_confirm_message);
                } else {
                    builder.setTitle(R.string.unsubscribe_confirm_title)
                            .setMessage(R.string.unsubscribe_confirm_message);
                }
                AlertDialog confirmDialog = builder.setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        // Hiding the pressed item while the request runs keeps it from being sent
                        // twice.
                        item.setVisible(false);
                        Callback<JSONObject> callback = new Callback<JSONObject>(this) {
                            @Override
                            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                // The user info is fetched again and its callback rebuilds the
                                // menu, so onCreateOptionsMenu reads the updated subscriptions and
                                // offers the opposite action.
                                AppContext.getInstance().fetchUserInfo(ViewActivity.this, () -> supportInvalidateOptionsMenu());
                            }

                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                // Shown again so the action can be retried
                                item.setVisible(true);
                                DialogUtil.showOkDialog(ViewActivity.this, R.string.network_error_title, R.string.network_error);
                            }
                        };
                        if (item.getItemId() == R.id.subscribe) {
                            AppContext.getInstance().getApi(this).subscription().add(userId)
                                    .enqueue(callback);
                        } else {
                            AppContext.getInstance().getApi(this).subscription().delete(userId)
                                    .enqueue(callback);
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> {
                        dialog.dismiss();
                    }).create();
                confirmDialog.show();

                return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Return true if the current user is subscribed to that user.
     *
     * @return True if subscribed
     */
    private boolean isSubscribed() {
        // Returns false for a logged-out viewer. Otherwise it walks the cached subscriptions and
        // returns true at the first one whose nested user id equals the shown id; an empty array
        // gives false.
        if (AppContext.getInstance().isLoggedIn()) {
            JSONArray subscriptions = AppContext.getInstance().getUserInfo()
                    .optJSONArray("subscriptions");
            for (int i = 0; i < subscriptions.length(); i++) {
                if (subscriptions.optJSONObject(i).optJSONObject("user")
                        .optString("id").equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
