// Stand-in for MPAndroidChart (not served here): an axis's settings, its bounds and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    /** The stand-in draws no axis line, so this changes nothing. */
    public void setDrawAxisLine(boolean enabled) {
    }

    /** The stand-in draws no grid lines, so this changes nothing. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** The stand-in labels each bar, so the label step changes nothing. */
    public void setGranularity(float granularity) {
    }

    /** The stand-in labels each bar, so the label step changes nothing. */
    public void setGranularityEnabled(boolean enabled) {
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
