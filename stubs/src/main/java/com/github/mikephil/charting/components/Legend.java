// Stand-in for MPAndroidChart (not served here): the chart legend's settings (drawn by nothing).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
