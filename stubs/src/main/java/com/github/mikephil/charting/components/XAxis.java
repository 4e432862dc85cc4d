// Stand-in for MPAndroidChart (not served here): the horizontal axis's settings (labels drawn at the bottom, inside).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    /** The only position there is: the stand-in draws the labels there. */
    public void setPosition(XAxisPosition position) {
    }
}
