/*
 * Background service that uploads pending tracks one at a time. onCreate makes sure the pending
 * table exists and starts the chain. Each pass gzips the first pending track's JSON and posts it.
 * On success it starts the media upload, whose completion calls uploadTrack again for the next
 * track. The chain stops the service when upload conditions fail, the list is empty, a request
 * fails or an exception is thrown.
 */
package com.lordavex.trackino.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lordavex.android.util.ConnectivityUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.TrackActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.dao.TrackDto;
import com.lordavex.trackino.model.dao.TracksDao;
import com.lordavex.trackino.ui.MediaUploadAsyncTask;
import com.lordavex.trackino.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.acra.ACRA;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Track uploader service.
 * 
 */
public class TrackUploaderService extends Service {
    /**
     * Counts successful uploads in this service instance and is shown as the notification number.
     * It is incremented before use, so the first notification shows 1.
     */
    private int tracksUploaded = 0;

    /**
     * Create the database if not exists.
     */
    @Override
    public void onCreate() {
        // Must run before uploadTrack, which reads rows from this table.
        TracksDao.createTable(getApplicationContext());
        uploadTrack();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; recreation runs
        // onCreate and so restarts the chain.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Upload all pending tracks.
     */
    private void uploadTrack() {
        if (!ConnectivityUtil.checkUploadConditions(getApplicationContext())) {
            stopService();
            return;
        }

        try {
            List<TrackDto> tracks = TracksDao.list(getApplicationContext());
            Log.i("TrackUploaderService", "Uploading " + tracks.size() + " tracks");
            if (tracks.isEmpty()) {
                stopService();
                return;
            }

            // Only the first pending track is sent per pass. Its row is deleted on success, so the
            // next pass reads the following one.
            TrackDto track = tracks.get(0);
            // The next pass starts when this task finishes, not from the network callback, so
            // media for one track is handled before the next track is sent.
            final MediaUploadAsyncTask mediaUploadAsyncTask = new MediaUploadAsyncTask(getApplicationContext(), track.getSelectedImages()) {
                @Override
                protected void onPostExecute(Void result) {
                    uploadTrack();
                }
            };

            // The JSON is compressed in memory. The gzip stream is closed before toByteArray
            // because closing writes the gzip trailer.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            gzip.write(track.getJson().getBytes());
            gzip.close();
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/gzip"), baos.toByteArray());
            MultipartBody.Part body = MultipartBody.Part.createFormData("data", "track.tar.gz", requestFile);
            AppContext.getInstance().getApi(this).track().create(
                    RequestBody.create(MultipartBody.FORM, String.valueOf(track.isFacebookShare())),
                    RequestBody.create(MultipartBody.FORM, String.valueOf(track.isTwitterShare())),
                    body
            ).enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    // A non-2xx reply is handled like a network failure: the service stops and the
                    // track stays pending.
                    if (!response.isSuccessful()) {
                        onFailure(call, null);
                        return;
                    }

                    // This is the server's id for the new track, used for the media upload and the
                    // notification instead of the local id.
                    String trackId = response.body().optString("id");

                    // Upload associated media
                    if (mediaUploadAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                        mediaUploadAsyncTask.execute(trackId);
                    }

                    // Delete track from DB and iterate
                    TracksDao.delete(getApplicationContext(), track.getId());

                    if (PreferenceUtil.getBooleanPreference(getApplicationContext(), "pref_notifNewTrack")) {
                        showNotification(trackId);
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    // The row and JSON file stay in place, so the track is retried the next time
                    // the service is created.
                    stopService();
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is reported without crashing and
            // ends the chain.
            ACRA.getErrorReporter().handleSilentException(e);
            stopService();
        }
    }

    /**
     * Show an upload complete notification.
     */
    private void showNotification(String trackId) {
        Intent resultIntent = new Intent(getBaseContext(), TrackActivity.class);
        resultIntent.putExtra("com.lordavex.trackino.trackId", trackId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // with the latest track id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_notification_new_track)
        .setContentTitle(getText(R.string.track_new_uploaded_title))
        .setContentText(getText(R.string.track_new_uploaded_message))
        .setContentIntent(resultPendingIntent)
        .setAutoCancel(true)
        .setNumber(++tracksUploaded);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 replaces the previous notification instead of stacking, while setNumber
        // shows the running upload count.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Stop this service.
     */
    private void stopService() {
        stopSelf();
    }
}
