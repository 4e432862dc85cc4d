/*
 * Drives the subscriptions page of the main activity end to end against the app's API. Two
 * accounts are signed in, and the page first shows its empty view. A subscription to the first
 * account is then added, and the user info kept in AppContext is replaced with the server's. A
 * newly built activity must then list that account in the grid, and a tap on its cell must start
 * ViewActivity carrying that account's id. openSubscriptions selects navigation item 3 and drains
 * the main looper, so the fragment swap has run before the container's view is read.
 */
package com.lordavex.trackino.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.MainActivity;
import com.lordavex.trackino.activity.ViewActivity;
import com.lordavex.trackino.model.application.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SubscriptionFragmentTest extends AppTestBase {

    static View openSubscriptions(MainActivity activity) {
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void gridListsSubscriptionsAndOpensProfile() throws Exception {
        String annaId = signIn("anna@example.com", "Anna Walker", "password1").getString("id");
        signIn("bob@example.com", "Bob Rider", "password2");

        View empty = openSubscriptions(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_listSubscriptions).getVisibility());

        AppContext.getInstance().getApi(RuntimeEnvironment.getApplication()).subscription().add(annaId).execute();
        JSONObject info = AppContext.getInstance().getApi(RuntimeEnvironment.getApplication()).user().info().execute().body();
        // The grid below is read from an activity built after the stored user info was replaced,
        // not from the first activity.
        AppContext.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = openSubscriptions(activity);
        GridView grid = view.findViewById(R.id.listSubscriptions);
        assertEquals(View.GONE, view.findViewById(R.id.empty_listSubscriptions).getVisibility());
        assertEquals("[Anna Walker]", texts(grid).toString());

        // Clicks position 0, the only cell, and passes its view so the grid's item click listener
        // runs as it would for a real tap.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(annaId, intent.getStringExtra("com.lordavex.trackino.userId"));
    }
}
