/*
 * Shows the app's settings screen, keeps each preference's summary in step with its stored value,
 * and pushes account edits to the server through the app's API client. Account, profile and
 * notification categories are shown only when logged in; for a logged-in user the screen fetches
 * notification types and records each type's server id in nameToNotificationId, which later change
 * handling needs before it can send updates. Shared-preference changes are handled only between
 * onResume and onPause, and the listener is switched off while the code itself writes values, so
 * those writes are not echoed back to the server. Facebook and Twitter switches start or end each
 * SDK's login flow; results come back through onActivityResult, and a successful login sends the
 * token to the server.
 */
package com.lordavex.trackino.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.XpPreferenceFragment;
import android.text.InputType;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lordavex.android.util.DialogUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.util.Callback;
import com.lordavex.trackino.util.UserUtil;
import com.lordavex.trackino.util.VoidCallback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xpece.android.support.preference.EditTextPreference;
import net.xpece.android.support.preference.ListPreference;
import net.xpece.android.support.preference.PreferenceScreenNavigationStrategy;
import net.xpece.android.support.preference.SwitchPreference;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Settings fragment, managing the preferences view.
 */
public class SettingsFragment extends XpPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    /**
     * Facebook callbacks manager.
     */
    private CallbackManager callbackManager;

    /**
     * Twitter client.
     */
    private TwitterAuthClient twitterClient;

    /**
     * Map name -> notification ID.
     */
    private Map<String, String> nameToNotificationId = new HashMap<>();

    /**
     * Return a new instance of this fragment for the given preference
     * root key.
     */
    public static SettingsFragment newInstance(String rootKey) {
        // Arguments travel in a Bundle so they survive the system re-creating the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PREFERENCE_ROOT, rootKey);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Hide account options if not logged in
        findPreference("pref_account_category").setVisible(AppContext.getInstance().isLoggedIn());
        findPreference("pref_myaccount_category").setVisible(AppContext.getInstance().isLoggedIn());
        findPreference("pref_notifications_category").setVisible(AppContext.getInstance().isLoggedIn());

        // Hide the password
        ((EditTextPreference) findPreference("pref_myaccount_password")).setOnEditTextCreatedListener(text -> text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

        // These preferences store plain strings, so the stored text is shown as the summary as is,
        // or an empty summary when nothing is stored yet.
        Preference elevationCorrection = findPreference("pref_elevationCorrection");
        elevationCorrection.setSummary(sharedPreferences.getString("pref_elevationCorrection", ""));
        Preference minAccuracy = findPreference("pref_minAccuracy");
        minAccuracy.setSummary(sharedPreferences.getString("pref_minAccuracy", ""));
        
        // Set the summary of the current value
        ListPreference uploadModePreference = (ListPreference) findPreference("pref_uploadMode");
        // getEntry gives the readable label of the stored value rather than the value itself;
        // onSharedPreferenceChanged refreshes it the same way.
        uploadModePreference.setSummary(uploadModePreference.getEntry());
        
        // Setup title
        getPreferenceScreen().setTitle(getActivity().getTitle());

        // Hands the root key to the library's replace-fragment navigation strategy, which deals
        // with nested preference screens for this fragment.
        PreferenceScreenNavigationStrategy.ReplaceFragment.onCreatePreferences(this, rootKey);

        // Everything that needs user data or an API call runs only for a logged-in user; otherwise
        // those categories stay hidden and this block is skipped.
        if (AppContext.getInstance().isLoggedIn()) {
            JSONObject user = AppContext.getInstance().getUserInfo();
            
            // Full name
            EditTextPreference pref = (EditTextPreference) findPreference("pref_myaccount_fullName");
            if (pref != null) {
                // optString with an empty default means a missing fullName gives an empty summary
                // and field instead of null; the listener set next sends later edits through
                // onPreferenceChange.
                pref.setSummary(user.optString("fullName", ""));
                pref.setText(user.optString("fullName", ""));
                pref.setOnPreferenceChangeListener(this);
            }

            // Configure social preferences
            syncFacebookPreference();
            syncTwitterPreference();

            // Get notification types
            AppContext.getInstance().getApi(getActivity()).notification().getTypes()
                    .enqueue(new Callback<JSONObject>(this) {
                @Override
                public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                    // setValue below persists the value, which would fire
                    // onSharedPreferenceChanged and send each server value straight back as an
                    // update; the listener is off until the loop ends.
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(SettingsFragment.this);

                    JSONArray notificationTypes = response.body().optJSONArray("notificationTypes");
                    for (int i = 0; i < notificationTypes.length(); i++) {
                        JSONObject notification = notificationTypes.optJSONObject(i);
                        String name = notification.optString("name");
                        boolean boxNotif = notification.optBoolean("notificationBox");
                        boolean emailNotif = notification.optBoolean("email");

                        // Preference keys are "pref_notifType_" plus the server's type name; a
                        // type with no matching preference changes nothing on screen but still
                        // gets its id recorded below.
                        ListPreference notificationPref = (ListPreference) findPreference("pref_notifType_" + name);
                        if (notificationPref != null) {
                            // Two flags map to four values: both true gives ALL, box only gives
                            // BOX, email only gives EMAIL, neither gives NONE. For example box
                            // true and email false selects BOX; onSharedPreferenceChanged applies
                            // the reverse mapping.
                            if (boxNotif && emailNotif) {
                                notificationPref.setValue("ALL");
                            } else if (boxNotif) {
                                notificationPref.setValue("BOX");
                            } else if (emailNotif) {
                                notificationPref.setValue("EMAIL");
                            } else {
                                notificationPref.setValue("NONE");
                            }
                            notificationPref.setSummary(notificationPref.getEntry());
                        }

                        // The id is what the update call needs; a name missing from this map is
                        // never sent to the server.
                        nameToNotificationId.put(name, notification.optString("id"));
                    }

                    sharedPreferences.registerOnSharedPreferenceChangeListener(SettingsFragment.this);
                }
            });
        }
    }

    /**
     * Configure the Facebook switch preference.
     */
    private void syncFacebookPreference() {
        // The switch mirrors whether the Facebook SDK holds an access token. It is called again
        // after every login outcome, so after a cancel or error the switch falls back to the real
        // state.
        SwitchPreference pref = (SwitchPreference) findPreference("pref_myaccount_facebook");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
            pref.setChecked(AccessToken.getCurrentAccessToken() != null);
        }
    }

    /**
     * Configure the Twitter switch preference.
     */
    private void syncTwitterPreference() {
        // As with Facebook, the switch mirrors whether the Twitter SDK has an active session.
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        SwitchPreference pref = (SwitchPreference) findPreference("pref_myaccount_twitter");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
            pref.setChecked(twitterSession != null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the activity title back to this screen's title each time the fragment becomes
        // visible.
        getActivity().setTitle(getPreferenceScreen().getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Paired with onPause, so preference changes are handled only while the screen is in the
        // foreground.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager, which is null once onDestroy has
        // run; the Twitter client gets only results carrying its own request code.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (twitterClient != null && requestCode == twitterClient.getRequestCode()) {
            twitterClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Unregister the listener whenever a key changes
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginManager manager = LoginManager.getInstance();

        // LoginManager is a shared instance, so this fragment's callback manager is registered
        // with it here and must be unregistered in onDestroy.
        callbackManager = CallbackManager.Factory.create();

        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The switch is refreshed first, then the token is sent to the server under
                // provider "FACEBOOK".
                syncFacebookPreference();

                // Connect the account on the server
                AppContext.getInstance().getApi(getActivity()).connect()
                        .connect("FACEBOOK", null, loginResult.getAccessToken().getToken(), null)
                        .enqueue(new Callback<>(SettingsFragment.this));
            }

            @Override
            public void onCancel() {
                syncFacebookPreference();
            }

            @Override
            public void onError(FacebookException exception) {
                syncFacebookPreference();
            }
        });

        // Twitter client
        twitterClient = new TwitterAuthClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callbackManager != null) {
            LoginManager manager = LoginManager.getInstance();
            // Detaches this fragment's callbacks from the shared LoginManager, and the null field
            // makes onActivityResult skip Facebook from here on.
            manager.unregisterCallback(callbackManager);
            callbackManager = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Same summary rule as at setup: the stored string, or empty when nothing is stored.
        if (key.equals("pref_elevationCorrection") || key.equals("pref_minAccuracy")) {
            Preference pref = findPreference(key);
            pref.setSummary(sharedPreferences.getString(key, ""));
        }
        
        if (key.equals("pref_uploadMode")) {
            ListPreference uploadModePreference = (ListPreference) findPreference("pref_uploadMode");
            uploadModePreference.setSummary(uploadModePreference.getEntry());
        }
        
        if (key.equals("pref_myaccount_password")) {
            // Update password
            final EditTextPreference pref = (EditTextPreference) findPreference(key);

            // Length is checked after trimming, so "  abc1234  " counts as 7 characters and is
            // rejected; when accepted, the untrimmed text is what gets sent.
            if (pref.getText().trim().length() < 8) {
                // Password is too short
                DialogUtil.showOkDialog(getActivity(), R.string.dialog_password_changed_title, R.string.dialog_password_too_short_message);
            } else {
                UserUtil.updatePassword(getActivity(), pref.getText()).enqueue(new Callback<JSONObject>(this) {
                    @Override
                    public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                        DialogUtil.showOkDialog(getActivity(), R.string.dialog_password_changed_title, R.string.dialog_password_changed_message);
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Clear password traces
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            pref.setText("");
            sharedPreferences.edit().remove(key).commit();
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        
        if (key.startsWith("pref_notifType")) {
            final ListPreference pref = (ListPreference) findPreference(key);
            pref.setSummary(pref.getEntry());

            // The type name is the key minus its prefix, so "pref_notifType_foo" gives "foo", the
            // same name used in nameToNotificationId.
            String notificationName = key.replace("pref_notifType_", "");
            String notificationValue = pref.getValue();
            boolean notificationBox = false;
            boolean notificationEmail = false;

            // Any other value, such as NONE, leaves both flags false and turns the type off on
            // both channels.
            if (notificationValue.equals("ALL")) {
                notificationBox = true;
                notificationEmail = true;
            } else if (notificationValue.equals("BOX")) {
                notificationBox = true;
            } else if (notificationValue.equals("EMAIL")) {
                notificationEmail = true;
            }

            // Changes made before the getTypes response has filled the map are only stored locally
            // and not sent.
            if (nameToNotificationId.containsKey(notificationName)) {
                AppContext.getInstance().getApi(getActivity()).notification()
                        .update(nameToNotificationId.get(notificationName), notificationBox, notificationEmail)
                        .enqueue(new Callback<JSONObject>(this) {
                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t, Response<JSONObject> response) {
                                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The summary changes at once, and the server update gets no reply handling; returning
        // true below lets the preference store the new name.
        if (preference.getKey().equals("pref_myaccount_fullName")) {
            preference.setSummary((String) newValue);

            // Update the current name
            UserUtil.updateFullName(getContext(), (String) newValue).enqueue(new VoidCallback<>());
        }

        if (preference.getKey().equals("pref_myaccount_facebook")) {
            SwitchPreference pref = (SwitchPreference) preference;

            LoginManager manager = LoginManager.getInstance();
            manager.setDefaultAudience(DefaultAudience.EVERYONE);
            manager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // isChecked still holds the state before the toggle: unchecked means the user is
            // turning it on, so login starts with the public_profile permission; checked means a
            // local logout. Login results arrive through onActivityResult and the callback set up
            // in onCreate.
            if (!pref.isChecked()) {
                List<String> permissions = new ArrayList<>();
                permissions.add("public_profile");
                manager.logInWithReadPermissions(this, permissions);
            } else {
                manager.logOut();
            }
        }

        if (preference.getKey().equals("pref_myaccount_twitter")) {
            SwitchPreference pref = (SwitchPreference) preference;
            // Any pending authorization is cancelled before a new one starts; on success the token
            // and secret go to the server under provider "TWITTER".
            if (!pref.isChecked()) {
                twitterClient.cancelAuthorize();
                twitterClient.authorize(getActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        syncTwitterPreference();

                        // Connect the account on the server
                        AppContext.getInstance().getApi(getActivity()).connect()
                                .connect("TWITTER", null, result.data.getAuthToken().token, result.data.getAuthToken().secret)
                                .enqueue(new Callback<>(SettingsFragment.this));
                    }

                    @Override
                    public void failure(TwitterException e) {
                        syncTwitterPreference();
                    }
                });
            } else {
                // Log out
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            }
        }

        // Accepting every change lets the switch flip at once; the sync methods later reset it to
        // the real login state once the SDK reports back.
        return true;
    }
}
