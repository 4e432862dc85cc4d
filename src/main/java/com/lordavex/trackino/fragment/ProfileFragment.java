/*
 * Shows the logged-in user's profile: name, description, preferred activity and totals from the
 * user info, a profile picture, and a list of posts mixed with locally stored tracks that are not
 * yet uploaded. onCreateView sends a user who isn't logged in to the login screen. Otherwise it
 * wires list clicks, end-of-list paging, retry and pull-to-refresh, and each of the last two calls
 * populateActivity. populateActivity fills the header once user info is fetched and builds a new
 * PostAdapter from the first stream page, or from a cached copy if that request fails; later pages
 * are appended to the same adapter, guarded by savedLastVisibleIndex. A new picture goes through
 * the cropper, is uploaded as a document and is then set on the user, while the description is
 * edited through an input dialog.
 */
package com.lordavex.trackino.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lordavex.android.util.DialogUtil;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.LoginActivity;
import com.lordavex.trackino.activity.TrackActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.ui.adapter.PostAdapter;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.ResourceUtil;
import com.lordavex.trackino.util.UserUtil;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Page for profile of a user.
 */
public class ProfileFragment extends Fragment {
    /**
     * List of posts.
     */
    @BindView(R.id.listPost)
    protected ListView listPost;
    /**
     * Retry button.
     */
    @BindView(R.id.btnRetry)
    protected Button btnRetry;
    /**
     * User's name.
     */
    @BindView(R.id.txtFullName)
    protected TextView txtFullName;
    /**
     * User's description.
     */
    @BindView(R.id.txtDescription)
    protected TextView txtDescription;
    /**
     * Preferred activity.
     */
    @BindView(R.id.txtPreferredActivity)
    protected TextView txtPreferredActivity;
    /**
     * Number of tracks.
     */
    @BindView(R.id.txtTrackCount)
    protected TextView txtTrackCount;
    /**
     * Distance.
     */
    @BindView(R.id.txtDistance)
    protected TextView txtDistance;
    /**
     * Duration.
     */
    @BindView(R.id.txtDuration)
    protected TextView txtDuration;
    /**
     * Profile image.
     */
    @BindView(R.id.profileImg)
    protected ImageView profileImg;
    /**
     * Progress bar.
     */
    @BindView(R.id.progressBar)
    protected View progressBar;
    /**
     * Refresh layout.
     */
    @BindView(R.id.listPostRefresh)
    protected SwipeRefreshLayout listPostRefresh;
    /**
     *  Empty view.
     */
    @BindView(R.id.empty_listPost)
    protected View emptyListPost;
    /**
     * Profile data view.
     */
    @BindView(R.id.profileData)
    protected View profileData;
    /**
     * Retry view.
     */
    @BindView(R.id.retry)
    protected View retry;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls
     * every bound view field.
     */
    private Unbinder unbinder;
    /**
     * List end position that last asked for a page. -1 matches no real index, and it goes back to
     * -1 with a fresh first page or a failed page, so the end of the list asks again.
     */
    private int savedLastVisibleIndex = -1;
    
    /**
     * Instantiate the view.
     * 
     * @return an instance of this fragment
     */
    public static ProfileFragment newInstance() {
        // The bundle stays empty; nothing in this fragment reads its arguments.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_activity, container, false);
        // Binding has to come before any bound field is used below, and the fields stay valid only
        // until onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // Is the user logged in?
        if (!AppContext.getInstance().isLoggedIn()) {
            // The user isn't logged in
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            // Finishing the host activity keeps the user from coming back to a profile with no
            // session; the inflated view is still returned, with nothing wired.
            getActivity().finish();
        } else {
            // The progress bar serves as the empty view until the first stream response replaces
            // it with the empty message or the retry panel.
            listPost.setEmptyView(progressBar);
            listPost.setOnItemClickListener((parent, v, position, id) -> {
                Object dataObject = parent.getItemAtPosition(position);
                if (dataObject == null) {
                    return;
                }
                // Server posts open the track screen with the id of their embedded track object;
                // local TrackDto rows have no server id yet, so they only get a dialog saying they
                // are not uploaded.
                if (dataObject instanceof JSONObject) {
                    JSONObject jsonPost = (JSONObject) dataObject;
                    Intent intent = new Intent(getActivity(), TrackActivity.class);
                    intent.putExtra("com.lordavex.trackino.trackId", jsonPost.optJSONObject("track").optString("id"));
                    startActivity(intent);
                } else if (dataObject instanceof TrackDto) {
                    DialogUtil.showOkDialog(getActivity(), R.string.track_not_uploaded_title, R.string.track_not_uploaded_message);
                }
            });
            
            // Loading next 20 entries when we see the last entry
            listPost.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Paging relies only on onScroll, so nothing is done when the scroll state
                // changes.
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // This is one past the last visible index. For example, first 10 and 8 visible
                    // gives 18, so the check below fires when the total is 18.
                    int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
                    
                    // Are we at the end of the list?
                    if (visibleItemCount > 0 && lastVisibleItemIndex == totalItemCount) {
                        // We've seen this index already
                        if (lastVisibleItemIndex == savedLastVisibleIndex) {
                            // onScroll fires again and again while the list rests at its end, so
                            // this stops a second request for the same end position.
                            return;
                        }
                        // Saved before the request is sent, so scroll events that arrive while it
                        // is running do not start another one.
                        savedLastVisibleIndex = lastVisibleItemIndex;
                        PostAdapter postAdapter = (PostAdapter) listPost.getAdapter();
                        if (postAdapter != null && postAdapter.hasMorePosts()) {
                            // The page number comes from the posts loaded so far at 20 per page:
                            // 40 posts gives 40 / 20 + 1 = 3, the third page, and with integer
                            // division 45 posts also gives page 3.
                            Call<JSONObject> call = AppContext.getInstance().getApi(getActivity()).stream().streamPrivate(20, postAdapter.getPostCount() / 20 + 1);
                            call.enqueue(new Callback<JSONObject>(ProfileFragment.this) {
                                @Override
                                public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                    // The items are appended to the existing adapter, so the list
                                    // gets longer and its next end position differs from the saved
                                    // one.
                                    postAdapter.addItems(response.body().optJSONArray("items"));
                                }

                                @Override
                                public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                    // Resetting lets the same end position ask again when the user
                                    // scrolls back to it.
                                    savedLastVisibleIndex = -1;
                                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });

            btnRetry.setOnClickListener((v) -> {
                // The retry panel is hidden and the progress bar shown again while a full reload
                // runs.
                retry.setVisibility(View.GONE);
                listPost.setEmptyView(progressBar);
                populateActivity();
            });

            listPostRefresh.setOnRefreshListener(() -> {
                populateActivity();
                // The stream request's onFinish clears the indicator when the reload completes.
            });

            // First load of both the header and the stream when the view is created.
            populateActivity();
        }

        return view;
    }

    /**
     * Populate the profile page fields.
     */
    public void populateActivity() {
        // Update user information if needed, and display them when ready
        AppContext.getInstance().fetchUserInfo(getActivity(), () -> {
            // The fetch can finish after the view is gone; getView then returns null and the bound
            // fields can no longer be used.
            View view = getView();
            if (view == null) {
                return;
            }
            JSONObject userInfo = AppContext.getInstance().getUserInfo();
            if (userInfo == null) {
                return;
            }
            
            // Name, description, activity and totals are filled only when a stats object is
            // present; the picture below is handled either way.
            JSONObject statsObject = userInfo.optJSONObject("stats");
            if (statsObject != null) {
                long distance = statsObject.optLong("distance");
                    
                // Locale.US makes the uppercase result the same whatever the device language is.
                txtFullName.setText(userInfo.optString("fullName").toUpperCase(Locale.US));
                
                // isNull is true for a missing key as well as a JSON null, and in both cases the
                // field is hidden.
                if (userInfo.isNull("description")) {
                    txtDescription.setVisibility(View.GONE);
                } else {
                    txtDescription.setVisibility(View.VISIBLE);
                    txtDescription.setText(userInfo.optString("description"));
                }
                
                JSONObject preferredActivityObject = userInfo.optJSONObject("preferredActivity");
                if (preferredActivityObject != null) {
                    // The activity name from the server is turned into display text by
                    // ResourceUtil.
                    txtPreferredActivity.setText(ResourceUtil.getActivityName(getActivity(), preferredActivityObject.optString("name")));
                }
                txtTrackCount.setText(String.valueOf(statsObject.optLong("trackCount")));
                txtDistance.setText(FormatUtil.formatDistance(distance));
                // formatElapsedTime takes seconds, so a duration of 3725 is shown as 1:02:05.
                txtDuration.setText(DateUtils.formatElapsedTime(statsObject.optLong("duration")));
            }
            
            JSONObject profileSmallObject = userInfo.optJSONObject("profileSmallDocument");
            if (profileSmallObject != null) {
                // The image URL is the api_url resource, then "/document/", then the id of the
                // small profile document.
                String profileUrl = getString(R.string.api_url) + "/document/" + profileSmallObject.optString("id");
                Picasso picasso = AppContext.getInstance().getApi(getActivity()).picasso();
                // Loaded through the API's Picasso instance, with the default picture shown until
                // the image arrives.
                picasso.load(profileUrl).placeholder(R.drawable.default_profile).into(profileImg);
            } else {
                profileImg.setImageResource(R.drawable.default_profile);
            }

            // Set again on every fetch, which replaces the earlier listener.
            profileImg.setOnClickListener(v -> editProfileImage());
        });
        
        // Display tracks waiting to be synced
        TracksDao.createTable(getContext());
        // Read once for each populate call and used by both outcomes below, so unsynced tracks
        // appear even when the stream request fails.
        List<TrackDto> trackWaitingToBeSynced = TracksDao.list(getContext());

        // Display activity stream
        Call<JSONObject> call = AppContext.getInstance().getApi(getActivity()).stream().streamPrivate(20, 1);
        call.enqueue(new Callback<JSONObject>(this) {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                // Caching stream
                PreferenceUtil.setCachedUserStreamJson(getActivity(), response.body());
                
                // A new adapter gets the first items, the local tracks and the server's total.
                PostAdapter adapter = new PostAdapter(getActivity(), profileData,
                        response.body().optJSONArray("items"), trackWaitingToBeSynced, response.body().optInt("total"));
                listPost.setAdapter(adapter);
                // A fresh first page clears the paging guard, so reaching the end of the new list
                // can ask for page 2.
                savedLastVisibleIndex = -1;
                // Only now does the empty view change from the progress bar to the empty message.
                listPost.setEmptyView(emptyListPost);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                // Try to load cached stream and display it if viable
                String cachedUserStreamJson = PreferenceUtil.getStringPreference(getActivity(), "pref_cachedUserStreamJson2");
                // Starts empty, so with no cache only the local tracks are listed.
                JSONArray postArray = new JSONArray();
                if (cachedUserStreamJson != null) {
                    try {
                        postArray = new JSONObject(cachedUserStreamJson).optJSONArray("items");
                    } catch (Exception e) {
                        // Cached stream is corrupt, clear it
                        PreferenceUtil.setCachedUserStreamJson(getActivity(), null);
                    }
                }

                // The cached list is built with a total of 0 rather than a total from the server.
                PostAdapter adapter = new PostAdapter(getActivity(), profileData, postArray, trackWaitingToBeSynced, 0);
                listPost.setAdapter(adapter);
                // The retry panel becomes the empty view and is shown when the adapter has no
                // items.
                listPost.setEmptyView(retry);
            }

            @Override
            public void onFinish() {
                listPostRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Show the crop image activity.
     */
    private void editProfileImage() {
        // Started with this fragment as the caller, so the crop result comes back to this
        // fragment's onActivityResult.
        CropImage.activity(null).start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled crops and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                // Send file to the server
                RequestBody requestFile = RequestBody.create(
                        MediaType.parse("application/octet-stream"), new File(result.getUri().getPath()));
                // The cropped file is read from its URI path and sent as the multipart part
                // "file", named profile.jpg, with a generic octet-stream type.
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", "profile.jpg", requestFile);
                Call<JSONObject> callDocument = AppContext.getInstance().getApi(getActivity()).document().upload(body);
                callDocument.enqueue(new Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        // Send the document ID to the current user
                        String id = response.body().optJSONObject("document").optString("id");
                        // The second request needs the document id returned by the upload, so it
                        // is started only from the upload's success.
                        Call<JSONObject> callUser = AppContext.getInstance().getApi(getActivity()).user().updateProfilePicture(id);
                        callUser.enqueue(new Callback<JSONObject>(ProfileFragment.this) {
                            @Override
                            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                // After an update the header shows the big document, while
                                // populateActivity loads the small one.
                                JSONObject profileBigObject = response.body().optJSONObject("profileBigDocument");
                                String profileUrl = getString(R.string.api_url) + "/document/" + profileBigObject.optString("id");
                                Picasso picasso = AppContext.getInstance().getApi(getActivity()).picasso();
                                picasso.load(profileUrl).placeholder(R.drawable.default_profile).into(profileImg);
                            }

                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
        // The fragment's items are inflated first, then the superclass handles the menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.item_update_profile_picture:
                editProfileImage();
                result = true;
                break;
            case R.id.item_update_description:
                // The input allows 0 to 1000 characters, so an empty description can be sent, and
                // it starts with the text currently shown.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.update_description)
                        .inputRange(0, 1000)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .input(null, txtDescription.getText(), (dialog, input) -> {
                            // An indeterminate progress dialog stays up until the update returns,
                            // and each callback dismisses it.
                            MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                                    .content(R.string.loading)
                                    .progress(true, 0)
                                    .show();
                            Call<JSONObject> call = UserUtil.updateDescription(getContext(), input.toString());
                            call.enqueue(new Callback<JSONObject>(ProfileFragment.this) {
                                @Override
                                public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                    // The view shows the entered text and is hidden when it is
                                    // empty, matching how populateActivity hides a null
                                    // description.
                                    txtDescription.setText(input);
                                    txtDescription.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                    Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            });
                        })
                        .show();
                result = true;
                break;
            default:
                // Other items go to the default handling and its result.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view hierarchy is gone; every bound view field is null afterwards.
        unbinder.unbind();
    }
}
