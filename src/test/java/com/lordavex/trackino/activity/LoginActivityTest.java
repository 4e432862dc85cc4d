/*
 * Covers each way the login screen can end: the first-run changelog, a remembered or offline user,
 * a legacy session cookie or an existing server session, password login, Facebook login and
 * working offline. Every test builds LoginActivity under Robolectric and waits until the activity
 * either finishes or shows its form. It then checks which activity was started next and what
 * AppContext holds. The start helper marks the changelog as seen first, so only the first test,
 * which builds the activity directly, meets the changelog. Two private helpers send raw form posts
 * to the test server, so an account and its session token can be created outside the app's own API
 * client and cookie jar.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.loopj.android.http.SerializableCookie;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.util.PreferenceUtil;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start, log in, Facebook log-in and offline work from the login screen.
 */
public class LoginActivityTest extends AppTestBase {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears any Facebook token left from an earlier test, so the Facebook steps begin with no
        // token.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void firstStartShowsChangelogThenForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On a first start the changelog is started for a result before anything else, and its
        // intent is kept so the result can be fed back.
        Intent changelogIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ChangelogActivity.class.getName(), changelogIntent.getComponent().getClassName());
        ChangelogActivity changelog = Robolectric.buildActivity(ChangelogActivity.class, changelogIntent).setup().get();
        assertTrue(texts(changelog.getWindow().getDecorView()).contains(context.getString(R.string.changelog_version_1)));
        changelog.findViewById(R.id.btnChangelogOk).performClick();
        assertTrue(changelog.isFinishing());
        // Feeding the changelog's result back resumes the login screen, which then reaches the
        // visible form for a visitor.
        shadowOf(login).receiveResult(changelogIntent, shadowOf(changelog).getResultCode(), null);
        waitFor(() -> login.findViewById(R.id.loginForm).getVisibility() == View.VISIBLE);

        // A later start of the same version asks the server at once
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.loginForm).getVisibility() == View.VISIBLE);
        // No second changelog is started, because having seen it is remembered for this version.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void rememberedOrOfflineUserGoesToMain() throws Exception {
        // A logged in user of an earlier run, restored by the application
        PreferenceUtil.setCachedUserInfoJson(context, new JSONObject().put("id", "u1").put("anonymous", false));
        // Running the application's onCreate again makes it restore the cached user info into
        // AppContext, as a cold start would, before the login screen is built.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(AppContext.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), nextActivity(start()));

        // A visitor without connectivity
        AppContext.getInstance().setUserInfo(context, null);
        // With no active network, a visitor is also sent straight to MainActivity instead of the
        // form.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), nextActivity(start()));
    }

    @Test
    public void serverSessionGoesToIntro() throws Exception {
        // A legacy token of the old cookie store logs in once through loginv1 and is cleared
        String token = legacyLogin("old@example.com", "Old User", "password1");
        // The token is wrapped in a serializable cookie and hex-encoded below, the form in which
        // the preference key read by the app stores it.
        BasicClientCookie cookie = new BasicClientCookie("auth_token", token);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new SerializableCookie(cookie));
        StringBuilder hex = new StringBuilder();
        // Each byte gives two lowercase hex digits, and negative bytes give two as well because
        // the formatter treats a Byte as unsigned, so -1 becomes "ff".
        for (byte b : bytes.toByteArray()) {
            hex.append(String.format("%02x", b));
        }
        // commit writes synchronously, so the key is present before the login screen is built.
        context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).edit().putString("cookie_auth_token", hex.toString()).commit();
        LoginActivity login = start();
        // The legacy token produces a logged-in start, and the intro is the next screen.
        assertEquals(IntroActivity.class.getName(), nextActivity(login));
        assertEquals("old@example.com", AppContext.getInstance().getUserInfo().optString("email"));
        // The preference is removed after use, so the legacy token is tried only once.
        assertFalse(context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).contains("cookie_auth_token"));

        // The next start finds the same session through user/info
        AppContext.getInstance().setUserInfo(context, null);
        // Only the local user info is cleared, so this start must get the account back from the
        // server's user info.
        assertEquals(IntroActivity.class.getName(), nextActivity(start()));
        assertEquals("Old User", AppContext.getInstance().getUserInfo().optString("fullName"));

        // Without the server, the network error and the form
        server.stop();
        AppContext.getInstance().setUserInfo(context, null);
        // With the server stopped, the start request fails, and the result is the network error
        // dialog with the form shown.
        LoginActivity offline = start();
        assertEquals(context.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.loginForm).getVisibility());
    }

    @Test
    public void logInWithPassword() throws Exception {
        // Registering and then signing out leaves an existing account with nobody logged in, so
        // the login screen shows its form.
        signIn("ann@example.com", "Ann Smith", "password1");
        signOut();

        LoginActivity login = start();
        View connect = login.findViewById(R.id.btnConnect);
        EditText email = login.findViewById(R.id.txtEmail);
        EditText password = login.findViewById(R.id.txtPassword);
        email.setText("ann@example.com");
        // Connect stays disabled until both email and password are non-empty, and clearing the
        // password disables it again.
        assertFalse(connect.isEnabled());
        password.setText("wrong-password");
        assertTrue(connect.isEnabled());
        password.setText("");
        assertFalse(connect.isEnabled());

        password.setText("wrong-password");
        // A wrong password gives the login failure dialog and leaves the form visible.
        connect.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.login_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginForm).getVisibility());

        password.setText("password1");
        connect.performClick();
        // The screen finishes once login succeeds, and the full name shown next comes from the
        // server's user info.
        waitFor(login::isFinishing);
        assertEquals(IntroActivity.class.getName(), nextActivity(login));
        assertEquals("Ann Smith", AppContext.getInstance().getUserInfo().optString("fullName"));
    }

    @Test
    public void logInWithFacebook() throws Exception {
        // A Facebook account connected to no user is refused
        LoginActivity login = start();
        // The answer arrives on the main looper, so the test polls until a dialog exists.
        login.findViewById(R.id.btnConnectFacebook).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Kept so that the last step can wait for a dialog other than this one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.facebook_permission_error_message), shadowOf(dialog).getMessage());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginForm).getVisibility());

        // Once connected to a user, the same Facebook account logs that user in
        signIn("fb@example.com", "Fb User", "password1");
        // Links the Facebook token, which the first click left as the current one, to the
        // signed-in account on the server.
        AppContext.getInstance().getApi(context).connect()
                .connect("FACEBOOK", null, AccessToken.getCurrentAccessToken().getToken(), null).execute();
        signOut();
        // The same login screen is reused, since its form is still shown after the refusal.
        login.findViewById(R.id.btnConnectFacebook).performClick();
        waitFor(login::isFinishing);
        assertEquals(IntroActivity.class.getName(), nextActivity(login));
        assertEquals("fb@example.com", AppContext.getInstance().getUserInfo().optString("email"));

        // Any other failure is a network error
        signOut();
        LoginActivity other = start();
        // The server is stopped only after the form is shown, so it is the Facebook login request
        // that fails.
        server.stop();
        other.findViewById(R.id.btnConnectFacebook).performClick();
        // getLatestAlertDialog would still return the earlier refusal, so the wait is for a
        // different dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(context.getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void workOffline() {
        LoginActivity login = start();
        // Working offline skips login entirely and leaves the app logged out.
        login.findViewById(R.id.btnOffline).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(login));
        assertFalse(AppContext.getInstance().isLoggedIn());
    }

    /**
     * Start the login screen after the changelog was seen and wait until it has decided.
     */
    private LoginActivity start() {
        // Marks the changelog as seen, so the screen goes straight to deciding between the form
        // and another activity.
        PreferenceUtil.setChangelogSeen(context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen either finishes after choosing the next activity or shows its form, and
        // either outcome lets the test continue.
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.loginForm).getVisibility() == View.VISIBLE);
        return login;
    }

    private static String nextActivity(Activity activity) {
        // Expects that the activity started another activity without asking for a result, and
        // returns that activity's class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Register and log in outside the app, as the app's first version did, and return the session
     * token.
     */
    private static String legacyLogin(String email, String fullName, String password) throws Exception {
        // Spaces in the full name become plus signs, as form encoding needs.
        post("api/user", "email=" + email + "&fullName=" + fullName.replace(' ', '+') + "&password=" + password);
        String setCookie = post("api/login", "username=" + email + "&password=" + password + "&remember=true").getHeaderField("Set-Cookie");
        // The token is the value of the first cookie, the text between its first '=' and first
        // ';', so "auth_token=abc; Path=/" gives "abc".
        return setCookie.substring(setCookie.indexOf('=') + 1, setCookie.indexOf(';'));
    }

    private static HttpURLConnection post(String path, String form) throws Exception {
        // Uses plain HTTP, outside the app's API client, so no cookie reaches the app's cookie
        // jar.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request, and any status other than 200 fails the
        // test at once.
        assertEquals(200, connection.getResponseCode());
        return connection;
    }
}
