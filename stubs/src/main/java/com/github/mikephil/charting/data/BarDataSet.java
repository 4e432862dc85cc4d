// Stand-in for MPAndroidChart (not served here): a list of bars with its drawing settings; min/max are computed from the entries.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private int color = Color.rgb(140, 234, 255);
    private IValueFormatter valueFormatter;
    private float valueTextSize = 17;

    /** The label is shown in the legend, which the stand-in does not draw. */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** The highest y, or -Float.MAX_VALUE without entries. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            max = Math.max(max, entry.getY());
        }
        return max;
    }

    /** The lowest x, or Float.MAX_VALUE without entries. */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (Entry entry : entries) {
            min = Math.min(min, entry.getX());
        }
        return min;
    }

    /** The highest x, or -Float.MAX_VALUE without entries. */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            max = Math.max(max, entry.getX());
        }
        return max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** The stand-in highlights nothing, so this changes nothing. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The value formatter; without one, values are shown as they are. */
    public IValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : (value, entry, dataSetIndex, viewPortHandler) -> String.valueOf(value);
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
