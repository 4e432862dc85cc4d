/*
 * Checks the splits chart on the record screen in two locales. With no points, it shows the
 * no-data text under a per-kilometre title. With a stored walk in the US locale, it draws bars per
 * mile.
 */
package com.lordavex.trackino.fragment;

import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.openRecordScreen;
import static com.lordavex.trackino.fragment.TrackRecordMainFragmentTest.storeWalk;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class TrackRecordPerformanceFragmentTest extends AppTestBase {

    @Test
    @Config(qualifiers = "en-rGB")
    public void noDataTextBeforeAnySplit() {
        MainActivity main = openRecordScreen();
        assertEquals("Splits per kilometre", ((TextView) main.findViewById(R.id.splitTitle)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.splitGraphNoData).getVisibility());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void barPerMileWithItsPace() {
        storeWalk(45); // 2.45 km at 5 km/h
        MainActivity main = openRecordScreen();
        assertEquals("Splits per mile", ((TextView) main.findViewById(R.id.splitTitle)).getText().toString());
        // 2446 m is about 1.52 miles of 1609 m, so the chart has data and hides the no-data text.
        assertEquals(View.GONE, main.findViewById(R.id.splitGraphNoData).getVisibility());
        // The first data set holds the bars, one per split.
        BarDataSet bars = ((BarChart) main.findViewById(R.id.splitGraph)).getData().getDataSets().get(0);
        assertEquals(2, bars.getEntryCount()); // one whole mile, then the one in progress
        assertEquals(12, bars.getEntryForIndex(0).getY(), 1); // about 12 min/km at 5 km/h
    }
}
