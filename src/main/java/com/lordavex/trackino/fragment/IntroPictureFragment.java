/*
 * Intro screen that shows the user's profile picture and lets them replace it. A tap on the image
 * opens the image cropper. When the crop finishes, the file is uploaded as a document, the
 * returned document id is set as the profile picture, and the image is reloaded from the user
 * record the server sends back. The progress bar's visibility is both the busy indicator and the
 * guard that blocks a second pick while an upload chain is running.
 */
package com.lordavex.trackino.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class IntroPictureFragment extends Fragment {

    @BindView(R.id.profileImg)
    protected ImageView profileImg;

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    private Unbinder unbinder;

    /**
     * The arguments bundle is empty; it is set so the fragment has arguments.
     */
    public static IntroPictureFragment newInstance() {
        IntroPictureFragment fragment = new IntroPictureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_picture_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        // INVISIBLE means idle. The click listener and onActivityResult read and change this
        // state.
        progressBar.setVisibility(View.INVISIBLE);

        profileImg.setOnClickListener(v -> {
            if (progressBar.getVisibility() == View.INVISIBLE) {
                // Start picking an image
                CropImage.activity(null).start(getContext(), IntroPictureFragment.this);
            }
        });

        // Load the profile image
        JSONObject user = AppContext.getInstance().getUserInfo();
        // optJSONObject returns null when the user has no "profileBigDocument", so the default
        // drawable is shown instead.
        JSONObject document = user.optJSONObject("profileBigDocument");
        if (document != null) {
            // The image URL is the API base plus "/document/" plus the document id, for example
            // base + "/document/42".
            String url = getString(R.string.api_url) + "/document/" + document.optString("id");
            AppContext.getInstance().getApi(getActivity()).picasso().load(url)
                    .placeholder(R.drawable.default_profile).into(profileImg);
        } else {
            profileImg.setImageResource(R.drawable.default_profile);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop result is handled. A cancelled crop or any other request code is
        // ignored, and the progress bar stays hidden.
        if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The cropped file is read from the path of the result URI and sent as raw
            // octet-stream bytes in form field "file", with file name "profile.jpg".
            RequestBody pictureBody = RequestBody.create(
                    MediaType.parse("application/octet-stream"), new File(result.getUri().getPath()));
            MultipartBody.Part part = MultipartBody.Part.createFormData(
                    "file", "profile.jpg", pictureBody);

            // Marks the fragment busy so further taps on the image are ignored until one of the
            // callbacks below hides the bar again.
            progressBar.setVisibility(View.VISIBLE);
            AppContext.getInstance().getApi(getActivity()).document().upload(part)
                    .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(this) {
                        @Override
                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                            // The first step only stores the file. Its document id must then be
                            // passed to updateProfilePicture before the user's picture changes.
                            String documentId = response.body().optJSONObject("document").optString("id");
                            AppContext.getInstance().getApi(getActivity()).user().updateProfilePicture(documentId)
                                    .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(IntroPictureFragment.this) {
                                        @Override
                                        public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            // The new image is loaded from the updated user's
                                            // "profileBigDocument" id, not from the uploaded id.
                                            String url = getString(R.string.api_url) + "/document/" + response.body().optJSONObject("profileBigDocument").optString("id");
                                            AppContext.getInstance().getApi(getActivity()).picasso().load(url)
                                                    .placeholder(R.drawable.default_profile).into(profileImg);
                                        }

                                        @Override
                                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                            // A failure in the second step also resets the busy
                                            // state, so the user can tap the image to try again.
                                            progressBar.setVisibility(View.INVISIBLE);
                                            Toast.makeText(getActivity(),
                                                    R.string.network_error, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                            // If the upload itself fails, the profile update is never called.
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(),
                                    R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so they are not kept after the view is destroyed.
        unbinder.unbind();
    }
}
