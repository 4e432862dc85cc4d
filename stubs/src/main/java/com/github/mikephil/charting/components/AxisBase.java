// Stand-in for MPAndroidChart (not served here): an axis's settings, its bounds and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float granularity = 1;
    private boolean granularityEnabled;
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label formatter; without one, values are shown as they are. */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : (value, axis) -> String.valueOf(value);
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The minimum set, or NaN to follow the data. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** The maximum set, or NaN to follow the data. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
