/*
 * Shows a track's speed and elevation over time as a two-scale line chart, and its per-kilometre
 * or per-mile average paces as a bar chart. onCreate builds everything once from two intent
 * extras: a JSON track string and a screen title. ButterKnife injects the views before they are
 * used. Speed goes on the main scale and elevation on the second scale, and both share an x-axis
 * measured in minutes from the first path point. The unit system reported by FormatUtil picks both
 * the split title and which split array is charted.
 */
package com.lordavex.trackino.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.lordavex.android.util.FormatUtil;
import com.lordavex.trackino.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show the track performance graph.
 */
public class TrackPerformanceActivity extends AppCompatActivity {
    /**
     * Line chart that holds speed on its main scale and elevation on its second scale.
     */
    @BindView(R.id.graph)
    protected GraphView graph;
    
    @BindView(R.id.splitTitle)
    protected TextView splitTitle;
    
    /**
     * Bar chart with one bar per split, keyed by the split's index.
     */
    @BindView(R.id.splitGraph)
    protected BarChart splitGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_performance_activity);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Change the title
        setTitle(getIntent().getStringExtra("com.lordavex.trackino.activityTitle"));
        // Any unit system other than "METRIC" gets the mile title, and the same test below picks
        // splitsMile, so the title and the bars always agree.
        if (FormatUtil.getCurrentUnitSystem().equals("METRIC")) {
            splitTitle.setText(R.string.split_title_km);
        } else {
            splitTitle.setText(R.string.split_title_mi);
        }

        // Parse the track
        String trackJson = getIntent().getStringExtra("com.lordavex.trackino.trackJson");
        JSONObject trackData;
        // Unparseable track data closes the screen; the return is needed because finish() does not
        // stop this method, and trackData would otherwise be unassigned.
        try {
            trackData = new JSONObject(trackJson);
        } catch (JSONException e) {
            // Something went wrong with the track data
            finish();
            return;
        }
        Long duration = trackData.optLong("duration");
        // Defaults to 0.0 when absent, and becomes the fixed top of the speed axis.
        Double maxSpeed = trackData.optDouble("maximumSpeed", 0.0);
        
        JSONArray simplifiedPath = trackData.optJSONArray("simplifiedPath");
        DataPoint[] speedData = new DataPoint[simplifiedPath.length()];
        DataPoint[] elevationData = new DataPoint[simplifiedPath.length()];
        // The first path point's timestamp is the time origin for every x value.
        long startDate = 0;
        for (int i = 0; i < simplifiedPath.length(); i++) {
            JSONObject point = simplifiedPath.optJSONObject(i);
            long date = point.optLong("t");
            double speed = point.optDouble("s");
            double elevation = point.optDouble("e");
            if (i == 0) {
                startDate = date;
            }

            // Timestamps are in milliseconds and x is in minutes since the first point; a point
            // 150000 ms after the first plots at x = 2.5.
            speedData[i] = new DataPoint((date - startDate) / 60000.0, speed);
            elevationData[i] = new DataPoint((date - startDate) / 60000.0, elevation);
        }

        LineGraphSeries<DataPoint> speedSeries = new LineGraphSeries<>(speedData);
        speedSeries.setTitle(getString(R.string.track_speed_graph));
        speedSeries.setColor(getResources().getColor(R.color.speed_color));
        LineGraphSeries<DataPoint> elevationSeries = new LineGraphSeries<>(elevationData);
        elevationSeries.setTitle(getString(R.string.track_elevation_graph));
        elevationSeries.setColor(getResources().getColor(R.color.elevation_color));
        graph.addSeries(speedSeries);
        // Elevation is on its own scale so its range does not flatten the speed line.
        graph.getSecondScale().addSeries(elevationSeries);

        // Adjust the elevation scale
        graph.getSecondScale().setMinY(trackData.optInt("altitudeMin"));
        graph.getSecondScale().setMaxY(trackData.optInt("altitudeMax"));

        // Manual bound
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMaxX(duration / 60.0);
        graph.getViewport().setMaxY(maxSpeed);

        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        graph.getLegendRenderer().setBackgroundColor(Color.argb(100, 100, 100, 100));

        // With cool units!
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return super.formatLabel(value, true);
                } else {
                    return FormatUtil.formatSpeed(value);
                }
            }
        });
        graph.getSecondScale().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return super.formatLabel(value, true);
                } else {
                    // Elevation is rounded to a whole number before formatting, so 123.6 is shown
                    // as 124.
                    return FormatUtil.formatElevation(Math.round(value));
                }
            }
        });

        // Build the bar graph
        BarData data = new BarData();
        splitGraph.setData(data);
        splitGraph.setFitBars(true);
        splitGraph.setScaleEnabled(false);
        splitGraph.setDrawBorders(false);
        splitGraph.setDrawGridBackground(false);
        splitGraph.getXAxis().setDrawAxisLine(false);
        splitGraph.getXAxis().setDrawGridLines(false);
        splitGraph.getXAxis().setGranularity(1f);
        splitGraph.getXAxis().setGranularityEnabled(true);
        splitGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        splitGraph.getXAxis().setYOffset(15f);
        splitGraph.getXAxis().setTextColor(Color.WHITE);
        splitGraph.getXAxis().setTextSize(20f);
        splitGraph.getAxisLeft().setDrawGridLines(false);
        splitGraph.getAxisLeft().setEnabled(false);
        splitGraph.getAxisRight().setDrawGridLines(false);
        splitGraph.getAxisRight().setEnabled(false);
        splitGraph.getLegend().setEnabled(false);
        splitGraph.getDescription().setEnabled(false);
        // Combined with granularity 1, the x labels show whole split numbers only.
        splitGraph.getXAxis().setValueFormatter((value, axis) -> String.valueOf(Math.round(value)));

        // Parse the split data
        JSONArray splitList = trackData.optJSONArray("splitsKm");
        if (!FormatUtil.getCurrentUnitSystem().equals("METRIC")) {
            splitList = trackData.optJSONArray("splitsMile");
        }
        List<BarEntry> dataPoints = new ArrayList<>();
        for (int i = 0; i < splitList.length(); i++) {
            JSONObject split = splitList.optJSONObject(i);
            // Each bar's x comes from the split's own "index" field, not its position in the
            // array.
            dataPoints.add(new BarEntry(split.optInt("index"), (float) split.optDouble("averagePace")));
        }
        BarDataSet dataSet = new BarDataSet(dataPoints, "Splits");
        dataSet.setColor(getResources().getColor(R.color.trackino_orange));
        dataSet.setHighlightEnabled(false);
        // The pace is multiplied by 60 before duration formatting, so a pace of 5.25 becomes 315.
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> FormatUtil.formatDurationMin((long) (value * 60)));
        dataSet.setValueTextSize(12f);
        data.addDataSet(dataSet);
        // Both the data and the chart are refreshed after the late addDataSet so the chart
        // recomputes its ranges before the visible range and axis limits are set.
        data.notifyDataChanged();
        splitGraph.notifyDataSetChanged();
        // Equal minimum and maximum lock the window to 8 x units, so about eight bars show at once
        // and the rest scroll.
        splitGraph.setVisibleXRangeMinimum(8f);
        splitGraph.setVisibleXRangeMaximum(8f);
        // The hidden left axis runs from 0 to the slowest pace, so the tallest bar fills the chart
        // height.
        splitGraph.getAxisLeft().setAxisMinimum(0f);
        splitGraph.getAxisLeft().setAxisMaximum(dataSet.getYMax());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
