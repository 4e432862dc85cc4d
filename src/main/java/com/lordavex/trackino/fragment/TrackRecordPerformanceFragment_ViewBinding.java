/*
 * Fills the split chart, no-data label and title fields of a TrackRecordPerformanceFragment from
 * its inflated layout and nulls them on unbind. Each lookup is required, so a missing id or a view
 * of another class stops the bind with an exception.
 */
package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.lordavex.trackino.R;

public class TrackRecordPerformanceFragment_ViewBinding implements Unbinder {
  private TrackRecordPerformanceFragment target;

  @UiThread
  public TrackRecordPerformanceFragment_ViewBinding(TrackRecordPerformanceFragment target,
      View source) {
    this.target = target;

    target.splitGraph = Utils.findRequiredViewAsType(source, R.id.splitGraph, "field 'splitGraph'", BarChart.class);
    target.splitGraphNoData = Utils.findRequiredViewAsType(source, R.id.splitGraphNoData, "field 'splitGraphNoData'", TextView.class);
    target.splitTitle = Utils.findRequiredViewAsType(source, R.id.splitTitle, "field 'splitTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackRecordPerformanceFragment target = this.target;
    // Clearing target before the fields makes unbind single-use: the second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splitGraph = null;
    target.splitGraphNoData = null;
    target.splitTitle = null;
  }
}
