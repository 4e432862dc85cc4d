// Stand-in for the Facebook SDK (sign-in is not rebuilt here): a log-in is approved at once, as an approving user would, with a token the stand-in makes; no network.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.lordavex.trackino.signinstub.ApprovedSignIn;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    /** Request code of the log-in result handed to the caller's onActivityResult. */
    private static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "com.facebook.token";
    private static final String EXTRA_PERMISSIONS = "com.facebook.permissions";

    private static LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The stand-in posts nothing, so the audience changes nothing. */
    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    /** The stand-in shows no log-in dialog, so the behaviour changes nothing. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    /** The callback gets the results that reach this callback manager; the approved token becomes the current one. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        new HashSet<>(Arrays.asList(data.getStringArrayExtra(EXTRA_PERMISSIONS))));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        approve(activity, null, permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        approve(null, fragment, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        approve(activity, null, permissions);
    }

    /** Forgets the current token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The user approves at once: on the main looper, the caller's onActivityResult gets RESULT_OK
     * with the token kept since the last log-in (a new one after a log-out) holding the
     * permissions already granted plus the ones asked for.
     */
    private void approve(final Activity activity, final Fragment fragment, Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        final Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, current != null ? current.getToken() : UUID.randomUUID().toString())
                .putExtra(EXTRA_PERMISSIONS, granted.toArray(new String[0]));
        handler.post(() -> {
            if (fragment != null) {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            } else if (!activity.isFinishing()) {
                ApprovedSignIn.deliver(activity, REQUEST_CODE, data);
            }
        });
    }
}
