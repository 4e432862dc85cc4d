/*
 * Uploads a set of device images, given by their media store ids, to one track in the background.
 * Each image is sent as its own multipart request. After each image is attempted, the running
 * count is published as progress.
 */
package com.lordavex.trackino.ui;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lordavex.android.Log;
import com.lordavex.trackino.model.application.ApiHelper;
import com.lordavex.trackino.model.application.AppContext;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class MediaUploadAsyncTask extends AsyncTask<String, Integer, Void> {
    private Context context;
    private List<Long> imagesId;

    protected MediaUploadAsyncTask(Context context, List<Long> imagesId) {
        this.context = context;
        this.imagesId = imagesId;
    }

    @Override
    protected Void doInBackground(String... params) {
        int progress = 0;
        // The track id is the first argument given to execute(); calling without any argument
        // fails here with an index error.
        String trackId = params[0];
        for (long imageId : imagesId) {
            // Builds a content URI for the image from its id in the external images collection, so
            // the bytes are read through the content resolver rather than a file path.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
            try {
                AppContext.getInstance().getApi(context).media().add(
                        trackId,
                        MultipartBody.Part.createFormData("file", "picture.jpg", ApiHelper.createRequestBody(
                                MediaType.parse("application/octet-stream"), context, uri)))
                        .execute();
            } catch (Throwable e) {
                // Unless major problem don't care
                Log.e("MediaUpload", "UploadError", e);
            }
            // Progress counts attempted images, failed ones included, so it reaches
            // imagesId.size() at the end.
            publishProgress(++progress);
        }
        return null;
    }
}
