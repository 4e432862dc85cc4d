// Stand-in for MPAndroidChart (not served here): the chart description's settings (drawn by nothing).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
