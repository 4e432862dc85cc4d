/*
 * Checks the main screen's navigation and its log-out flow against the test server. The first test
 * signs in, selects action-bar navigation items by index and expects the fragment in the container
 * to change. It also opens settings from the menu and shows that a visitor who picks the profile
 * or subscription item is sent to the login screen. The second test logs out from the menu and
 * checks that both the local state and the server forget the user before the login screen shows
 * its form.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.ProfileFragment;
import com.lordavex.trackino.fragment.StreamFragment;
import com.lordavex.trackino.fragment.SubscriptionFragment;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.util.PreferenceUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The main screen: its sections, settings and log out.
 */
public class MainActivityTest extends AppTestBase {

    @Test
    public void sections() throws Exception {
        signIn("main@example.com", "Main User", "password1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The default section is expected to show the record, map and splits tab titles.
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList(main.getString(R.string.main_tab_record),
                main.getString(R.string.main_tab_map), main.getString(R.string.main_tab_splits))));

        // Each selection is followed by settle, so the fragment change and any network answers
        // complete before the container is checked.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        settle();
        assertTrue(shown(main) instanceof StreamFragment);
        main.getSupportActionBar().setSelectedNavigationItem(2);
        settle();
        assertTrue(shown(main) instanceof ProfileFragment);
        main.getSupportActionBar().setSelectedNavigationItem(3);
        settle();
        assertTrue(shown(main) instanceof SubscriptionFragment);
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.item_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        settle();
        assertFalse(settingsActivity.isFinishing());

        // A visitor is sent to the login screen
        Context context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setUserInfo(context, null);
        // Items 2 and 3 need an account, and each gets a fresh MainActivity because the redirect
        // finishes the previous one.
        for (int position : new int[] {2, 3}) {
            MainActivity visitor = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A visitor's menu hides the log-out item.
            assertFalse(logoutShown(visitor));
            visitor.getSupportActionBar().setSelectedNavigationItem(position);
            settle();
            assertTrue(visitor.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn("out@example.com", "Out User", "password1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(logoutShown(main));
        shadowOf(main).clickMenuItem(R.id.item_logout);
        waitFor(main::isFinishing);
        assertFalse(AppContext.getInstance().isLoggedIn());
        // Logging out also removes the cached user info preference, so a later start does not
        // restore the user.
        assertNull(PreferenceUtil.getStringPreference(context, PreferenceUtil.PREF_CACHED_USER_INFO_JSON));
        // The server's user info reports an anonymous user after logout.
        assertTrue(AppContext.getInstance().getApi(context).user().info().execute().body().optBoolean("anonymous"));

        // The login screen shows its form
        PreferenceUtil.setChangelogSeen(context);
        // The login screen is built from the intent that the main screen started as it finished.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> login.findViewById(R.id.loginForm).getVisibility() == View.VISIBLE);
    }

    private static boolean logoutShown(MainActivity main) {
        // A fresh RoboMenu is filled by onCreateOptionsMenu, which lets the test read the log-out
        // item's visibility without showing the menu.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.item_logout).isVisible();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in the container view that navigation fills.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
