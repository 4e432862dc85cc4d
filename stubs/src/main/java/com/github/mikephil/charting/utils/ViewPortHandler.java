// Stand-in for MPAndroidChart (not served here): the chart's drawing area as handed to value formatters (keeps nothing).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
