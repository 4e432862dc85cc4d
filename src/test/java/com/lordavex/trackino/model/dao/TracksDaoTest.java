/*
 * Checks that TracksDao still counts a pending track row after the file named by its id is
 * deleted, while list leaves that track out.
 */
package com.lordavex.trackino.model.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lordavex.trackino.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TracksDaoTest extends AppTestBase {

    @Test
    public void aPendingTrackWhoseJsonFileIsGoneIsSkippedButCounted() {
        Context context = RuntimeEnvironment.getApplication();
        // count gives 0 rather than failing when the table has not been created.
        assertEquals(0, TracksDao.count(context)); // no table yet
        TracksDao.createTable(context);
        TrackDto track = new TrackDto();
        track.setId("a");
        track.setJson("{}");
        TracksDao.addTrack(context, track, true, false);
        // Removes the app-private file named after the track id and leaves the database row in
        // place.
        context.deleteFile("a");
        assertEquals(1, TracksDao.count(context));
        assertEquals(0, TracksDao.list(context).size());
    }
}
