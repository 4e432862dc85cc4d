// Stand-in for MPAndroidChart (not served here): a plain bar chart view that keeps its settings and draws each visible bar with its value label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    /** Share of one x unit a bar covers. */
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean fitBars;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** X value at the left edge of the view. */
    private float lowestVisibleX;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** With fit bars, the x range reaches half a unit beyond the first and last bars. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** The stand-in does not zoom, so this changes nothing. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in draws no borders, so this changes nothing. */
    public void setDrawBorders(boolean enabled) {
    }

    /** The stand-in draws no grid background, so this changes nothing. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The stand-in does not zoom, so a minimum changes nothing. */
    public void setVisibleXRangeMinimum(float minXRange) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        moveViewToX(lowestVisibleX);
    }

    /** Takes in changed data: keeps the left edge within the new x range and redraws. */
    public void notifyDataSetChanged() {
        moveViewToX(lowestVisibleX);
        invalidate();
    }

    /** Puts the left edge at xValue (within the data's range), at once: the stand-in does not animate. */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        moveViewToX(xValue);
        invalidate();
    }

    /** The x range in view: all of the data, at most the visible maximum. */
    public float getVisibleXRange() {
        return Math.min(getXChartMax() - getXChartMin(), visibleXRangeMaximum);
    }

    private float getXChartMin() {
        return data == null || data.getEntryCount() == 0 ? 0 : data.getXMin() - (fitBars ? 0.5f : 0);
    }

    private float getXChartMax() {
        return data == null || data.getEntryCount() == 0 ? 0 : data.getXMax() + (fitBars ? 0.5f : 0);
    }

    private void moveViewToX(float x) {
        lowestVisibleX = Math.max(getXChartMin(), Math.min(x, getXChartMax() - getVisibleXRange()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float range = getVisibleXRange();
        if (data == null || data.getEntryCount() == 0 || range <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? 0 : axisLeft.getAxisMinimum();
        float yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        float xScale = getWidth() / range;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet dataSet = data.getDataSets().get(i);
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                BarEntry entry = dataSet.getEntryForIndex(j);
                float left = (entry.getX() - BAR_WIDTH / 2 - lowestVisibleX) * xScale;
                float right = left + BAR_WIDTH * xScale;
                if (right < 0 || left > getWidth()) {
                    continue;
                }
                float top = yMax > yMin ? getHeight() * (1 - (entry.getY() - yMin) / (yMax - yMin)) : getHeight();
                paint.setColor(dataSet.getColor());
                canvas.drawRect(left, Math.max(0, top), right, getHeight(), paint);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(dataSet.getValueTextSize() * density);
                canvas.drawText(dataSet.getValueFormatter().getFormattedValue(entry.getY(), entry, i, viewPortHandler),
                        (left + right) / 2, Math.max(paint.getTextSize(), top - 2 * density), paint);
                if (xAxis.isEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(xAxis.getTextSize() * density);
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis),
                            (left + right) / 2, getHeight() - xAxis.getYOffset() * density, paint);
                }
            }
        }
    }
}
