// Stand-in for MPAndroidChart (not served here): the horizontal axis's settings (labels drawn at the bottom, inside).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.BOTTOM_INSIDE;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
