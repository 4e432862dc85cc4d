/*
 * Robolectric tests of the settings screens that are opened from the main screen's menu, with
 * their results checked both in the visible texts and in values read back from the server or from
 * preferences. Before each test the Facebook and Twitter sessions are cleared. The helpers find a
 * preference row by its title in the view tree, type into edit dialogs or pick list items, and
 * idle the main looper after each action so that its effects are visible. The h1000dp qualifier
 * gives a tall screen, so that more rows of the settings list are laid out and can be found by
 * title.
 */
package com.lordavex.trackino.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lordavex.android.util.ConnectivityUtil;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.LoginActivity;
import com.lordavex.trackino.activity.MainActivity;
import com.lordavex.trackino.activity.SettingsActivity;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.service.UserService;
import com.lordavex.trackino.util.PreferenceUtil;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Settings: SettingsActivity opened from the main screen's menu, against the API stand-in.
 */
@Config(qualifiers = "h1000dp")
public class SettingsFragmentTest extends AppTestBase {

    /**
     * The application context, set before each test and used by the helpers for preferences, the
     * API and system services.
     */
    private Context context;

    @Before
    public void signOutOfSocialServices() {
        context = RuntimeEnvironment.getApplication();
        // The Facebook access token and the Twitter session are held statically and outlive a
        // single test, so they are cleared here to let each test start with both switches off.
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @Test
    public void openedFromMainMenuShowsAccountAndSavesFullName() throws Exception {
        signIn("alice@example.com", "Alice Smith", "password1");
        // The main screen is built fully before its menu is used to open the settings.
        SettingsActivity settings = openFromMainMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> root = texts(settings.getWindow().getDecorView());
        assertTrue(root.contains("Account"));
        assertTrue(root.contains("Notifications"));

        // The nested screen replaces the root, and Up comes back to it
        click(settings, "My account");
        // The nested screen's title becomes the activity's title.
        assertEquals("My account", settings.getTitle().toString());
        click(settings, "Full name");
        // The dialog's positive button saves the value, and settle runs before both the row's text
        // and the server's copy are checked.
        editDialog("Alice Jones");
        settle();
        assertTrue(texts(settings.getWindow().getDecorView()).contains("Alice Jones"));
        assertEquals("Alice Jones", users().info().execute().body().getString("fullName"));

        // Up is sent as android.R.id.home, and afterwards the visible texts must equal the root's
        // texts exactly, in the same order.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertEquals(root, texts(settings.getWindow().getDecorView()));
    }

    @Test
    public void visitorGetsDefaultsAndUploadModeRulesTheUploader() {
        // Started as a visitor working offline: LoginActivity writes the defaults
        PreferenceUtil.setChangelogSeen(context);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        // The offline button starts the main screen without an account, and the intent it started
        // is replayed into a built MainActivity.
        login.findViewById(R.id.btnOffline).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        SettingsActivity settings = openFromMainMenu(main);

        List<String> texts = texts(settings.getWindow().getDecorView());
        assertFalse(texts.contains("Account"));
        assertFalse(texts.contains("Notifications"));
        // For a visitor the defaults show as On any network, 50 and 0, and GPS speed is turned on.
        assertTrue(texts.containsAll(Arrays.asList("On any network", "50", "0")));
        assertTrue(PreferenceUtil.getBooleanPreference(context, PreferenceUtil.PREF_USE_GPS_SPEED));

        // Wi-Fi only: no upload on a mobile network any more, still one on Wi-Fi
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // While the mode is any network, uploading is allowed on a mobile network.
        assertTrue(ConnectivityUtil.checkUploadConditions(context));
        click(settings, "Upload tracks");
        // Item 1 of the upload mode list is Wi-Fi only, as the summary check below confirms.
        chooseInDialog(1);
        assertTrue(texts(settings.getWindow().getDecorView()).contains("On Wi-Fi only"));
        assertFalse(ConnectivityUtil.checkUploadConditions(context));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(ConnectivityUtil.checkUploadConditions(context));

        // Number summaries follow the values the recorder reads
        click(settings, "Minimum GPS accuracy (m)");
        // Values are typed as text and read back as integers, so a negative value such as -12 must
        // survive both steps.
        editDialog("20");
        click(settings, "Elevation correction (m)");
        editDialog("-12");
        assertTrue(texts(settings.getWindow().getDecorView()).containsAll(Arrays.asList("20", "-12")));
        assertEquals(20, PreferenceUtil.getIntegerPreference(context, PreferenceUtil.PREF_MIN_ACCURACY));
        assertEquals(-12, PreferenceUtil.getIntegerPreference(context, PreferenceUtil.PREF_ELEVATION_CORRECTION));
    }

    @Test
    public void passwordTooShortIsRefusedValidOneIsSavedAndCleared() throws Exception {
        signIn("bob@example.com", "Bob Brown", "password1");
        SettingsActivity settings = openMyAccount();

        // Eight characters counted once trimmed: nothing is sent
        click(settings, "Change password");
        // The password dialog's field is the standard android.R.id.edit field of the preference
        // dialog.
        EditText field = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        // Seven characters remain once the spaces are trimmed, so the too-short alert shows and
        // the old password still logs in with code 200.
        editDialog("  1234567  ");
        settle();
        assertEquals(context.getString(R.string.dialog_password_too_short_message), alertMessage());
        assertEquals(200, users().login("bob@example.com", "password1", true).execute().code());

        click(settings, "Change password");
        // A valid password replaces the old one on the server: the new password logs in and the
        // old one is refused.
        editDialog("newSecret9");
        settle();
        assertEquals(context.getString(R.string.dialog_password_changed_message), alertMessage());
        assertEquals(200, users().login("bob@example.com", "newSecret9", true).execute().code());
        assertFalse(users().login("bob@example.com", "password1", true).execute().isSuccessful());
        // The typed password is not kept in the default shared preferences, so the field opens
        // empty the next time.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("pref_myaccount_password"));
        click(settings, "Change password");
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).getText().toString());
    }

    @Test
    public void socialSwitchesConnectOnServerAndSignOutLocally() throws Exception {
        signIn("carol@example.com", "Carol White", "password1");
        SettingsActivity settings = openMyAccount();

        // Turning both switches on sets both local sessions and registers two connections on the
        // server, listed as Facebook then Twitter.
        click(settings, "Facebook");
        click(settings, "Twitter");
        settle();
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertNotNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertTrue(switchOf(settings, "Facebook") && switchOf(settings, "Twitter"));
        JSONArray connects = AppContext.getInstance().getApi(context).connect().list().execute().body().getJSONArray("items");
        assertEquals(2, connects.length());
        assertEquals("FACEBOOK", connects.getJSONObject(0).getString("name"));
        assertEquals("TWITTER", connects.getJSONObject(1).getString("name"));

        // Turning them off clears the local sessions and the switches; the server's connection
        // list is not checked again.
        click(settings, "Facebook");
        click(settings, "Twitter");
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertFalse(switchOf(settings, "Facebook") || switchOf(settings, "Twitter"));
    }

    @Test
    public void notificationTypesComeFromServerAndChangesAreSent() throws Exception {
        signIn("dave@example.com", "Dave Green", "password1");
        // LIKE is changed on the server before the screen opens, so its summary is expected to
        // read By e-mail only while COMMENT reads In the app only.
        AppContext.getInstance().getApi(context).notification().update(notificationType("LIKE").getString("id"), false, true).execute();
        SettingsActivity settings = openFromMainMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(settings, "Notifications");
        settle();
        List<String> texts = texts(settings.getWindow().getDecorView());
        // Each summary is taken as the text that directly follows its title in the view order.
        assertEquals("In the app only", texts.get(texts.indexOf("Comments on my tracks") + 1));
        assertEquals("By e-mail only", texts.get(texts.indexOf("Likes on my tracks") + 1));

        click(settings, "Comments on my tracks");
        // Item 3 is None, after which both notificationBox and email must be false on the server
        // for COMMENT; item 0 below sets both to true for LIKE.
        chooseInDialog(3);
        settle();
        texts = texts(settings.getWindow().getDecorView());
        assertEquals("None", texts.get(texts.indexOf("Comments on my tracks") + 1));
        JSONObject comment = notificationType("COMMENT");
        assertFalse(comment.getBoolean("notificationBox") || comment.getBoolean("email"));
        click(settings, "Likes on my tracks");
        chooseInDialog(0);
        settle();
        JSONObject like = notificationType("LIKE");
        assertTrue(like.getBoolean("notificationBox") && like.getBoolean("email"));
    }

    private SettingsActivity openFromMainMenu(MainActivity main) {
        // Idles before the menu click and again after the settings activity is built, so that its
        // rows are laid out before a test searches them.
        settle();
        shadowOf(main).clickMenuItem(R.id.item_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return settings;
    }

    private SettingsActivity openMyAccount() {
        // Goes through the main menu and then opens the nested My account screen.
        SettingsActivity settings = openFromMainMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(settings, "My account");
        return settings;
    }

    private UserService users() {
        return AppContext.getInstance().getApi(context).user();
    }

    private JSONObject notificationType(String name) throws Exception {
        // Reads the types from the server on each call, so it sees changes the screen has just
        // sent; a name that is not found fails the test with that name as the message.
        JSONArray types = AppContext.getInstance().getApi(context).notification().getTypes().execute().body().getJSONArray("notificationTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("name").equals(name)) {
                return types.getJSONObject(i);
            }
        }
        throw new AssertionError(name);
    }

    private void setNetwork(int type) {
        // Sets a connected network of the given ConnectivityManager type as the active one, so
        // upload checks see either Wi-Fi or mobile.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Clicks the row of the settings list showing this title (a category header is no row).
     */
    private static void click(Activity activity, String title) {
        // Throws NullPointerException if no clickable row carries the title.
        row(activity.getWindow().getDecorView(), title).performClick();
        // Idles after the click, so that dialogs, nested screens and preference changes posted to
        // the main looper take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean switchOf(Activity activity, String title) {
        View row = row(activity.getWindow().getDecorView(), title);
        // Reads the checked state of the support preference switch inside the titled row.
        return ((CompoundButton) row.findViewById(android.support.v7.preference.R.id.switchWidget)).isChecked();
    }

    private static View row(View view, String title) {
        // A depth-first search for a TextView with id android.R.id.title and exactly this text;
        // the climb then stops at the RecyclerView's direct child, which is the row itself.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString()) && view.getId() == android.R.id.title) {
            View row = view;
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            // Category headers share their title with the nested screens
            if (row.isClickable()) {
                return row;
            }
        }
        // A header that is not clickable falls through to here, so the search carries on and can
        // still find the clickable row of the same title.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means that nothing in this subtree matched.
        return null;
    }

    private static void editDialog(String text) {
        // Types into the latest dialog's android.R.id.edit field and presses its positive button;
        // the dialog must be a support AlertDialog for the cast to hold.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseInDialog(int position) {
        // Clicks the given position in the list of the latest support AlertDialog, such as the
        // choices of a list preference.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertMessage() {
        // Returns the message of the latest framework AlertDialog, which is where the password
        // results are shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
