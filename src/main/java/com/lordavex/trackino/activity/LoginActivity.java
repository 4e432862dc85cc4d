/*
 * Decides at startup whether to skip straight to the main screen, restore a session, or show a
 * login form, and then signs the user in with email and password or through Facebook. onCreate
 * shows only the progress bar, wires the form and buttons, and calls tryConnect either at once or
 * after the changelog screen returns through onActivityResult. Each successful sign-in resets the
 * cached user, fetches user info through AppContext and opens IntroActivity before finishing.
 * Facebook results reach the registered callback only because onActivityResult forwards them to
 * callbackManager, which onDestroy unregisters.
 */
package com.lordavex.trackino.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lordavex.android.util.ConnectivityUtil;
import com.lordavex.android.util.DialogUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.form.Validator;
import com.lordavex.trackino.ui.form.validator.Required;
import com.lordavex.trackino.util.PreferenceUtil;
import com.lordavex.trackino.util.UserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Login activity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Email field.
     */
    @BindView(R.id.txtEmail)
    protected EditText txtEmail;

    /**
     * Password field.
     */
    @BindView(R.id.txtPassword)
    protected EditText txtPassword;
    
    /**
     * Connect button.
     */
    @BindView(R.id.btnConnect)
    protected Button btnConnect;

    /**
     * Facebook connect button.
     */
    @BindView(R.id.btnConnectFacebook)
    protected Button btnConnectFacebook;

    /**
     * Offline button.
     */
    @BindView(R.id.btnOffline)
    protected Button btnOffline;
    
    /**
     * Register button.
     */
    @BindView(R.id.btnRegister)
    protected Button btnRegister;

    /**
     * Password lost button.
     */
    @BindView(R.id.btnPasswordLost)
    protected Button btnPasswordLost;
    
    /**
     * Login form.
     */
    @BindView(R.id.loginForm)
    protected View loginForm;

    /**
     * Progress bar.
     */
    @BindView(R.id.progressBar)
    protected View progressBar;

    /**
     * Facebook callback manager.
     */
    private CallbackManager callbackManager;

    /**
     * Changelog request code.
     */
    private int REQUEST_CODE_CHANGELOG = 0;

    /**
     * Builds the screen in a waiting state and registers every handler; which view ends up visible
     * is decided later by tryConnect or the network callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Binding must come before any use of the annotated fields below, or they would still be
        // null.
        ButterKnife.bind(this);

        // Set the default preference values from an XML resource
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // The form stays hidden until a callback decides that no existing session can be reused.
        loginForm.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Validate fields
        Validator validator = new Validator(false);
        // Both fields are checked by a Required rule; the listener below keeps the connect button
        // enabled only while the validator reports the whole form as validated.
        validator.addValidable(this, txtEmail, new Required());
        validator.addValidable(this, txtPassword, new Required());
        validator.setOnValidationChanged(() -> btnConnect.setEnabled(validator.isValidated()));

        // On the first start of a version the changelog is shown first and tryConnect is deferred
        // until it returns with REQUEST_CODE_CHANGELOG.
        if (PreferenceUtil.isFirstStartVersion(getApplicationContext())) {
            startActivityForResult(new Intent(this, ChangelogActivity.class), REQUEST_CODE_CHANGELOG);
        } else {
            // Try to connect
            tryConnect();
        }

        // Connect click action
        btnConnect.setOnClickListener(view -> {
            // Hides the form during the request so the user cannot submit it twice; both outcomes
            // below restore or leave the screen.
            loginForm.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            AppContext.getInstance().getApi(this).user().login(
                    txtEmail.getText().toString(),
                    txtPassword.getText().toString(),
                    true)
                    .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(this) {
                @Override
                public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                    // The cached user is reset before fetchUserInfo so that the newly fetched
                    // account replaces any earlier one, and IntroActivity starts only once that
                    // fetch completes.
                    PreferenceUtil.resetUserCache(LoginActivity.this.getApplicationContext());
                    AppContext.getInstance().fetchUserInfo(LoginActivity.this, () -> {
                        startActivity(new Intent(LoginActivity.this, IntroActivity.class));
                        LoginActivity.this.finish();
                    });
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                    // Any failure, whether a rejected password or a network problem, restores the
                    // form and shows the same login failure dialog.
                    loginForm.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    DialogUtil.showOkDialog(LoginActivity.this,
                            R.string.login_fail_title,
                            R.string.login_fail);
                }
            });
        });

        // Offline click action
        btnOffline.setOnClickListener(view -> {
            // Working offline skips authentication entirely and closes this screen, so back does
            // not return to it.
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        });

        // Register click action
        btnRegister.setOnClickListener(view -> {
            // Registration also finishes this activity, so returning to login means restarting it.
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
            finish();
        });

        // Password lost click action
        btnPasswordLost.setOnClickListener(view -> {
            // Unlike the other buttons this one keeps the activity alive, so back from the
            // password screen lands on the login form again.
            Intent intent = new Intent(LoginActivity.this, PasswordLostActivity.class);
            startActivity(intent);
        });

        // Facebook login
        LoginManager loginManager = LoginManager.getInstance();

        // The callback manager is what onActivityResult forwards Facebook results to; without
        // registering it here the callback below would never fire.
        callbackManager = CallbackManager.Factory.create();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only after Facebook returns a token does the form give way to the progress bar,
                // while the token is exchanged with the app's own API under the provider name
                // "FACEBOOK".
                loginForm.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                AppContext.getInstance().getApi(LoginActivity.this).connect().login(
                        "FACEBOOK",
                        loginResult.getAccessToken().getToken())
                        .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(LoginActivity.this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        // Same completion path as the email login: clear cached user, fetch info,
                        // then open IntroActivity and finish.
                        PreferenceUtil.resetUserCache(LoginActivity.this.getApplicationContext());
                        AppContext.getInstance().fetchUserInfo(LoginActivity.this, () -> {
                            startActivity(new Intent(LoginActivity.this, IntroActivity.class));
                            LoginActivity.this.finish();
                        });
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        loginForm.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The error body is read as a string; no response or an IOException
                            // while reading it falls through to the generic network error dialog.
                            String message = response == null ? null : response.errorBody().string();
                            // A server error body mentioning the permission key means the user
                            // declined a required Facebook permission, which gets its own dialog;
                            // any other body, a null one or no response gets the generic network
                            // error.
                            if (message != null && message.contains("facebook.permission.notGranted.error")) {
                                DialogUtil.showOkDialog(LoginActivity.this,
                                        R.string.facebook_permission_error_title,
                                        R.string.facebook_permission_error_message);
                                // Returning here keeps the generic network dialog below from also
                                // appearing.
                                return;
                            }
                        } catch (IOException e) {
                            // NOP
                        }
                        DialogUtil.showOkDialog(LoginActivity.this,
                                R.string.network_error_title,
                                R.string.network_error);
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        btnConnectFacebook.setOnClickListener(view -> {
            // Requests the public profile and email, letting the native Facebook app handle login
            // with fallback when it is not installed.
            loginManager.setDefaultAudience(DefaultAudience.EVERYONE);
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            List<String> permissions = new ArrayList<>();
            permissions.add("public_profile");
            permissions.add("email");
            loginManager.logInWithReadPermissions(this, permissions);
        });
    }

    /**
     * Try to connect.
     */
    private void tryConnect() {
        // Attempts session recovery only when not already logged in and a connection is available;
        // every other case, including offline and logged out, goes straight to the main screen.
        if (!AppContext.getInstance().isLoggedIn() && ConnectivityUtil.checkConnectivity(this)) {
            // A stored legacy token takes priority over checking the current session through
            // user().info().
            String legacyToken = UserUtil.getLegacyToken(this);
            if (legacyToken != null) {
                AppContext.getInstance().getApi(this).user().loginv1(legacyToken)
                        .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        progressBar.setVisibility(View.GONE);
                        // The legacy token is cleared on success and on failure alike, so each
                        // stored token is tried at most once.
                        UserUtil.clearLegacyToken(LoginActivity.this);

                        // Intro opens only after user info has been fetched for the restored
                        // account.
                        AppContext.getInstance().fetchUserInfo(LoginActivity.this, () -> {
                            Intent intent = new Intent(LoginActivity.this, IntroActivity.class);
                            startActivity(intent);
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        // Show the login screen
                        loginForm.setVisibility(View.VISIBLE);
                        // Failure leaves the user on the login form without an error dialog.
                        progressBar.setVisibility(View.GONE);
                        UserUtil.clearLegacyToken(LoginActivity.this);
                    }
                });
            } else {
                // With no legacy token, asks the server whether the current session already
                // identifies a user.
                AppContext.getInstance().getApi(LoginActivity.this).user().info()
                        .enqueue(new com.lordavex.trackino.util.Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        progressBar.setVisibility(View.GONE);

                        // A missing "anonymous" key counts as anonymous: a body of {} shows the
                        // form, while {"anonymous":false} stores the body as user info and opens
                        // IntroActivity.
                        if (response.body().optBoolean("anonymous", true)) {
                            // Show the login screen
                            loginForm.setVisibility(View.VISIBLE);
                        } else {
                            // OK, authenticated
                            AppContext.getInstance().setUserInfo(getApplicationContext(), response.body());
                            startActivity(new Intent(LoginActivity.this, IntroActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        // Unlike the legacy path, a failed session check tells the user about the
                        // network error before falling back to the form.
                        DialogUtil.showOkDialog(LoginActivity.this, R.string.network_error_title, R.string.network_error);

                        // Show the login screen
                        loginForm.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // Main screen
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps the login screen out of the back stack once the main screen is
            // shown.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister the Facebook callback manager
        if (callbackManager != null) {
            // Unregistering and clearing the field stops onActivityResult from forwarding later
            // results to a manager that belongs to a destroyed activity.
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.unregisterCallback(callbackManager);
            callbackManager = null;
        }
    }

    /**
     * Routes results by request code: the changelog code (0) resumes the deferred tryConnect
     * whatever its result code, and every other code goes to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == REQUEST_CODE_CHANGELOG) {
            tryConnect();
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
