/*
 * Checks that ComputationHelper rereads the stored points on each update, prices calories by the
 * last chosen activity, and starts again from zero once a new track begins. The 45-point walk
 * covers 44 steps of 55.6 m in 1760 s.
 */
package com.lordavex.trackino.model.application;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.fragment.TrackRecordMainFragmentTest;
import com.lordavex.trackino.model.dao.PointsDao;
import com.lordavex.trackino.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ComputationHelperTest extends AppTestBase {

    @Test
    public void caloriesFollowTheActivityAndTotalsResetWithANewTrack() {
        Context context = RuntimeEnvironment.getApplication();
        TrackRecordMainFragmentTest.storeWalk(45); // 29 min 20 s at 5 km/h
        ComputationHelper helper = new ComputationHelper();
        assertEquals(45, helper.update(context));
        // 1 × 75 kg × 1760 s / 3600 ≈ 36.7.
        assertEquals(37, helper.getTotalCalorie(), 1); // OTHER: power 1, 75 kg

        PreferenceUtil.setLastActivity(context, "WALKING");
        helper.update(context);
        // 4.45 × 75 × 1760 / 3600 ≈ 163.2.
        assertEquals(163, helper.getTotalCalorie(), 1); // interpolated power about 4.45
        // 44 steps of about 55.6 m.
        assertEquals(2446, helper.getDistance());

        PointsDao.startNewTrack(context);
        helper.update(context);
        assertEquals(0, helper.getDistance());
        assertEquals(0, helper.getTotalCalorie(), 0);
    }
}
