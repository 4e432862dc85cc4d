// Stand-in for MPAndroidChart (not served here): a vertical axis's settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The side of the chart an axis stands on. */
    public enum AxisDependency {
        LEFT
    }
}
