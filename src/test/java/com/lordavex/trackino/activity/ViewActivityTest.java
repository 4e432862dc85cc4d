/*
 * Robolectric tests of ViewActivity, the screen that shows another user's profile, run against the
 * server that AppTestBase provides. Each test first creates users with signIn and tracks with
 * StreamFragmentTest.uploadTrack. It then opens the screen with a user id through open and waits
 * for the asynchronous loads before it checks the views. Menu reads are made through menu, which
 * idles the main looper first, so the assertions see an options menu that is up to date. The tests
 * cover the figures and paging, the retry view after a failed load, and which subscribe items
 * appear for the owner, for another user and for a visitor.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.ProfileFragmentTest;
import com.lordavex.trackino.fragment.StreamFragmentTest;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.ui.adapter.PostAdapter;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ViewActivityTest extends AppTestBase {

    /**
     * Passes the user id under the extra key "com.lordavex.trackino.userId" and runs the whole
     * activity lifecycle through setup before returning the activity.
     */
    static ViewActivity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class)
                .putExtra("com.lordavex.trackino.userId", userId);
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper before the menu is read, so that work already posted, such as a menu
     * rebuild after subscribing, has run; without it the assertions could see a stale menu.
     */
    static Menu menu(ViewActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void profileShowsFiguresPagesAndSubscribes() throws Exception {
        // Anna owns the 21 tracks, and Bob is signed in last, so the profile is viewed by a user
        // other than its owner.
        String annaId = signIn("anna@example.com", "Anna Walker", "password1").getString("id");
        for (int i = 0; i < 21; i++) {
            StreamFragmentTest.uploadTrack(48.85, 2.34, "HIKING", null, -1);
        }
        signIn("bob@example.com", "Bob Rider", "password2");

        ViewActivity activity = open(annaId);
        // 21 tracks give a count of 21 but a first page of only 20 posts.
        waitFor(() -> activity.txtTrackCount.getText().toString().equals("21"));
        assertEquals("ANNA WALKER", activity.txtFullName.getText().toString());
        assertEquals("Hiking", activity.txtPreferredActivity.getText().toString());
        ListView list = activity.listPost;
        waitFor(() -> list.getAdapter() != null);
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        assertEquals(20, adapter.getPostCount());
        // Straight to the end of the list
        list.setSelection(adapter.getCount() - 1);
        // Selecting the last row reaches the end of the list, which loads the next page: 20 + 1 =
        // 21 posts.
        waitFor(() -> adapter.getPostCount() == 21);

        // Subscribe after confirming, then the menu offers unsubscribe
        assertNull(menu(activity).findItem(R.id.unsubscribe));
        assertNotNull(menu(activity).findItem(R.id.subscribe));
        shadowOf(activity).clickMenuItem(R.id.subscribe);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Subscribe to this user's tracks?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The subscription is checked in the signed-in user's stored info, whose subscriptions
        // array goes from 0 to 1 entry once the confirmed request completes.
        waitFor(() -> AppContext.getInstance().getUserInfo().optJSONArray("subscriptions").length() == 1);
        waitFor(() -> menu(activity).findItem(R.id.unsubscribe) != null);
        assertNull(menu(activity).findItem(R.id.subscribe));
    }

    @Test
    public void failedFeedOffersRetryAndEndsThePull() throws Exception {
        // With the server stopped, the first feed load fails, so the retry view is expected to
        // appear.
        server.stop();
        ViewActivity activity = open("anna");
        waitFor(() -> activity.retry.getVisibility() == View.VISIBLE);
        // A pull to refresh that can't reach the server ends
        ProfileFragmentTest.pull(activity.listPostRefresh);
        waitFor(() -> !activity.listPostRefresh.isRefreshing());

        // Once the server is back, retry shows the posts in place of the retry view
        server.start();
        // The private userId field is replaced by reflection with the id that signIn returns, so
        // the retry asks for the posts of the user just created rather than for the id the screen
        // was opened with.
        Field userId = ViewActivity.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(activity, signIn("anna@example.com", "Anna Walker", "password1").getString("id"));
        StreamFragmentTest.uploadTrack(48.85, 2.34, "HIKING", null, -1);
        activity.btnRetry.performClick();
        waitFor(() -> activity.listPost.getAdapter() != null);
        assertEquals(View.GONE, activity.retry.getVisibility());
    }

    @Test
    public void noSubscribeItemOnOwnProfileOrForVisitor() throws Exception {
        String annaId = signIn("anna@example.com", "Anna Walker", "password1").getString("id");
        Menu own = menu(open(annaId));
        assertNull(own.findItem(R.id.subscribe));
        assertNull(own.findItem(R.id.unsubscribe));

        // Clearing the stored user info makes the viewer a visitor, and the visitor's menu is
        // expected to have no items at all.
        AppContext.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), null);
        Menu visitor = menu(open(annaId));
        assertNull(visitor.findItem(R.id.subscribe));
        assertTrue(visitor.size() == 0);
    }
}
