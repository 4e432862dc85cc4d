/*
 * Shows the average pace of each split of the current recording as a bar chart, refreshed about
 * once a second. onCreateView binds the views, sets the km or mi title, configures the chart
 * around an empty BarData and draws once. It then posts a Runnable that re-posts itself on
 * updateViewHandler. Each tick rebuilds the chart's single data set from the split list of the
 * ComputationHelper held by the AppContext singleton. onDestroyView removes pending ticks before
 * unbinding.
 */
package com.lordavex.trackino.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;
import com.lordavex.trackino.geo.track.splitter.Split;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.model.application.ComputationHelper;

import java.util.ArrayList;
import java.util.List;

public class TrackRecordPerformanceFragment extends Fragment {

    /**
     * UI update thread.
     */
    private Handler updateViewHandler;

    /**
     * Split graph.
     */
    @BindView(R.id.splitGraph)
    protected BarChart splitGraph;

    /**
     * No data during the split's recording.
     */
    @BindView(R.id.splitGraphNoData)
    protected TextView splitGraphNoData;

    /**
     * Split graph title.
     */
    @BindView(R.id.splitTitle)
    protected TextView splitTitle;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; each bind can be
     * unbound only once.
     */
    private Unbinder unbinder;

    /**
     * Handler() attaches to the looper of the thread that builds the fragment, so every posted
     * tick runs on that thread.
     */
    public TrackRecordPerformanceFragment() {
        // Initialization handler
        updateViewHandler = new Handler();
    }

    public static TrackRecordPerformanceFragment newInstance() {
        TrackRecordPerformanceFragment fragment = new TrackRecordPerformanceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.track_record_performance_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Any unit system other than "METRIC" gets the miles title.
        int splitTitleRes = FormatUtil.getCurrentUnitSystem().equals("METRIC") ? R.string.split_title_km : R.string.split_title_mi;
        splitTitle.setText(splitTitleRes);

        // Initialize the split graph
        BarData data = new BarData();
        // The chart starts with an empty BarData so updateView can always call getData() and swap
        // data sets inside it.
        splitGraph.setData(data);
        splitGraph.setFitBars(true);
        splitGraph.setScaleEnabled(false);
        splitGraph.setDrawBorders(false);
        splitGraph.setDrawGridBackground(false);
        splitGraph.getXAxis().setDrawAxisLine(false);
        splitGraph.getXAxis().setDrawGridLines(false);
        splitGraph.getXAxis().setGranularity(1.0f);
        splitGraph.getXAxis().setGranularityEnabled(true);
        splitGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        splitGraph.getXAxis().setYOffset(15);
        splitGraph.getXAxis().setTextColor(Color.WHITE);
        splitGraph.getXAxis().setTextSize(20);
        splitGraph.getAxisLeft().setDrawGridLines(false);
        splitGraph.getAxisLeft().setEnabled(false);
        splitGraph.getAxisRight().setDrawGridLines(false);
        splitGraph.getAxisRight().setEnabled(false);
        splitGraph.getLegend().setEnabled(false);
        splitGraph.getDescription().setEnabled(false);
        splitGraph.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf(Math.round(value));
            }
        });

        // Initial view update
        updateView();

        // Start the UI update thread
        updateViewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped while the activity is gone or lacks window focus, so no views are
                // touched then.
                if (getActivity() != null && getActivity().hasWindowFocus()) {
                    updateView();
                }

                // Reschedules until onDestroyView removes it; without focus it ticks without
                // refreshing.
                if (updateViewHandler != null) {
                    updateViewHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh loop stops with the view; onCreateView starts it again.
        updateViewHandler.removeCallbacksAndMessages(null);
        // Runs after the callbacks are removed: once unbound, the chart and labels are null and a
        // late tick would fail on them.
        unbinder.unbind();
    }

    /**
     * Callback on view update timer.
     */
    private void updateView() {
        // Update the split graph
        ComputationHelper computationHelper = AppContext.getInstance().getComputationHelper();
        List<Split> splits = computationHelper.getSplitList();

        List<BarEntry> entries = new ArrayList<>();
        for (Split split : splits) {
            // Each split becomes one bar at x = its index with height = its average pace; split 3
            // with pace 5.5 gives BarEntry(3, 5.5).
            entries.add(new BarEntry(split.getIndex(), (float) split.getAveragePace()));
        }

        BarData barData = splitGraph.getData();
        // Counted before the old data set goes, to detect below whether the number of bars
        // changed.
        int entryCount = barData.getEntryCount();
        // The chart holds at most one data set, which is dropped here and rebuilt from scratch
        // each tick.
        barData.removeDataSet(0);

        BarDataSet barDataSet = new BarDataSet(entries, "Splits");
        barDataSet.setColor(getResources().getColor(R.color.trackino_orange));
        barDataSet.setHighlightEnabled(false);
        barDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // A bar value is multiplied by 60 and truncated before formatting, so 5.5 becomes
                // formatDurationMin(330).
                return FormatUtil.formatDurationMin((long) (value * 60));
            }
        });
        barDataSet.setValueTextSize(12);
        barData.addDataSet(barDataSet);
        barData.notifyDataChanged();

        // Both the data and the chart are notified so the chart recomputes its x and y ranges from
        // the new set.
        splitGraph.notifyDataSetChanged();
        // Setting minimum and maximum both to 8 pins the visible window to 8 x units, so older
        // splits scroll off to the left.
        splitGraph.setVisibleXRangeMinimum(8);
        splitGraph.setVisibleXRangeMaximum(8);
        splitGraph.getAxisLeft().setAxisMinimum(0);
        splitGraph.getAxisLeft().setAxisMaximum(barDataSet.getYMax());
        // When the bar count changes, the view scrolls over 300 ms to x = the new entry count,
        // e.g. from 3 bars to 4 it moves to x = 4; otherwise a plain redraw is enough.
        if (entryCount != barData.getEntryCount()) {
            // Animate on new bars
            splitGraph.moveViewToAnimated(barData.getEntryCount(), 0, YAxis.AxisDependency.LEFT, 300);
        } else {
            splitGraph.invalidate();
        }

        if (entries.isEmpty()) {
            splitGraphNoData.setVisibility(View.VISIBLE);
        } else {
            splitGraphNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Release the UI thread
        updateViewHandler = null;
        // Once the handler is null, a tick that still runs skips its re-post.
        super.onDestroy();
    }
}
