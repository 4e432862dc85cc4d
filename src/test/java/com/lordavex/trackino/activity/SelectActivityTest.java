/*
 * Tests the activity chooser, which lists activities in sections and returns the picked id to the
 * screen that opened it. Helpers tap a spinner, build the chooser from the intent its caller
 * started for a result, read the row texts, and pick a row by id before feeding the chooser's
 * result back to the caller. The tests cover choosing on the record screen from a fresh fetch and
 * then from the cached list. They also cover a stale cache that is shown at once and then
 * refreshed, a failed fetch with no cache, and choosing in the track editor. The en-rGB qualifier
 * fixes the locale of the names shown.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.fragment.TrackRecordMainFragmentTest;
import com.lordavex.trackino.ui.adapter.ActivityAdapter;
import com.lordavex.trackino.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(qualifiers = "en-rGB")
public class SelectActivityTest extends AppTestBase {

    /** Taps a view: the spinners open the chooser when the finger is lifted. */
    private static void tap(View view) {
        // Both events share one timestamp and the point (1, 1). DOWN goes first so the view sees a
        // whole gesture before the UP.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Opens the chooser the caller started and waits for its list. */
    private static SelectActivity open(Activity caller) {
        // peek leaves the started intent queued, so pick can later take it with
        // getNextStartedActivityForResult and route the result to the right request.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.listActivity);
        // The list is filled asynchronously. The wait also ends if the chooser finishes, which is
        // how a failed load with no cache shows.
        waitFor(() -> list.getAdapter() != null || select.isFinishing());
        return select;
    }

    private static List<String> names(SelectActivity select) {
        ListView list = select.findViewById(R.id.listActivity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered through the adapter with no recycled view and read as a
            // TextView, so section headers and items come out together in list order.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    /** Picks an activity in the list and hands the result back to the caller. */
    private static void pick(Activity caller, SelectActivity select, String id) {
        ListView list = select.findViewById(R.id.listActivity);
        ActivityAdapter adapter = (ActivityAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row whose item id matches is clicked. The click sets the chooser's result code
            // and result intent.
            if (id.equals(adapter.getItem(i).getId())) {
                list.performItemClick(null, i, i);
            }
        }
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Results are not passed between activities automatically here, so the chooser's result
        // goes to the caller by hand. Idling the main looper lets the caller finish handling it
        // before the next assertion.
        shadowOf(caller).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenOnTheRecordScreenFromTheServerThenFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn("walker@example.org", "Walker", "password1");
        MainActivity main = TrackRecordMainFragmentTest.openRecordScreen();
        View spinner = main.findViewById(R.id.txtActivity);
        tap(spinner);
        SelectActivity select = open(main);
        // On the first fetch the last-activity section holds only "Other", because nothing has
        // been chosen yet. Only the first four rows are compared.
        assertEquals(Arrays.asList("Last activity", "Other", "Other activities", "Alpine skiing"), names(select).subList(0, 4));
        pick(main, select, "WALKING");
        assertEquals(Arrays.asList("Walking"), texts(spinner));
        // The pick is also persisted as the last activity.
        assertEquals("WALKING", PreferenceUtil.getStringPreference(context, "pref_lastActivity2"));

        // Within a day the cached list is used: no server needed
        server.stop();
        tap(spinner);
        select = open(main);
        assertEquals(Arrays.asList("Last activity", "Walking", "Other activities", "Alpine skiing"), names(select).subList(0, 4));
    }

    @Test
    public void staleCacheShowsAtOnceAndIsRefreshedWithoutCacheAFailureCloses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cache is dated two days back: 2 * 24 * 3600 * 1000 = 172,800,000 ms before now. The
        // next assertion shows RUNNING, with a non-zero date, under the preferred section and
        // CYCLING, dated zero, under the other activities.
        JSONObject cached = new JSONObject("{\"items\":[{\"name\":\"RUNNING\",\"date\":5},{\"name\":\"CYCLING\",\"date\":0}]}")
                .put("time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_cachedActivityJson2", cached.toString()).commit();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The stale list is shown at once, before any fetch answers.
        assertEquals(Arrays.asList("Preferred activities", "Running", "Other activities", "Cycling"), names(select));
        // The refresh then rewrites the cache; more than the two seeded items means the fetched
        // list replaced it.
        waitFor(() -> PreferenceUtil.getCachedActivityJson(context).optJSONArray("items").length() > 2);

        // With no cache and the server stopped, the fetch fails and the chooser closes with
        // RESULT_CANCELED.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pref_cachedActivityJson2").commit();
        server.stop();
        SelectActivity failed = Robolectric.buildActivity(SelectActivity.class).setup().get();
        waitFor(failed::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    @Test
    public void chosenInTheTrackEditor() {
        // The editor opens on a track whose activity is RUNNING, passed under the same extra key
        // the editor later returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackEditActivity.class)
                .putExtra("com.lordavex.trackino.activity", "RUNNING");
        TrackEditActivity editor = Robolectric.buildActivity(TrackEditActivity.class, intent).setup().get();
        View spinner = editor.findViewById(R.id.txtActivity);
        tap(spinner);
        pick(editor, open(editor), "HIKING");
        // The looper is idled once more so the spinner shows the new name. Only containment is
        // checked against the spinner's texts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(spinner).contains("Hiking"));
        editor.findViewById(R.id.btnEditTrack).performClick();
        // Saving hands back the picked id under the activity extra.
        assertEquals("HIKING", shadowOf(editor).getResultIntent().getStringExtra("com.lordavex.trackino.activity"));
    }
}
