// Stand-in for Twitter Kit (sign-in is not rebuilt here): an authorization is approved at once, as an approving user would, with a token and secret the stand-in makes; no network.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lordavex.trackino.signinstub.ApprovedSignIn;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    /** Request code of the authorization result handed to the activity's onActivityResult. */
    private static final int REQUEST_CODE = 140;
    private static final String EXTRA_TOKEN = "tk";
    private static final String EXTRA_SECRET = "ts";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The callback of the authorization under way, or null. */
    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * The user approves at once: on the main looper, the activity's onActivityResult gets RESULT_OK
     * with a new token and secret, which it forwards to onActivityResult here.
     */
    public void authorize(final Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        pending = callback;
        final Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra(EXTRA_SECRET, UUID.randomUUID().toString());
        handler.post(() -> {
            if (!activity.isFinishing()) {
                ApprovedSignIn.deliver(activity, REQUEST_CODE, data);
            }
        });
    }

    /** Drops the authorization under way: its result is then ignored. */
    public void cancelAuthorize() {
        pending = null;
    }

    /** Ends the authorization under way: the approved session becomes the active one. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed"));
        }
    }
}
