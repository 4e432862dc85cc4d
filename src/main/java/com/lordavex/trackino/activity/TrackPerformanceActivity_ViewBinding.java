/*
 * Binds TrackPerformanceActivity's line chart, split title and bar chart fields to the views with
 * matching ids, and nulls those fields again on unbind.
 */
package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.jjoe64.graphview.GraphView;
import com.lordavex.trackino.R;

public class TrackPerformanceActivity_ViewBinding implements Unbinder {
  private TrackPerformanceActivity target;

  @UiThread
  public TrackPerformanceActivity_ViewBinding(TrackPerformanceActivity target) {
    // The window's decor view is the search root, so any id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackPerformanceActivity_ViewBinding(TrackPerformanceActivity target, View source) {
    this.target = target;

    // Each view is looked up by id and cast to the field's type; the quoted field name labels the
    // error if the view is missing or of the wrong type.
    target.graph = Utils.findRequiredViewAsType(source, R.id.graph, "field 'graph'", GraphView.class);
    target.splitTitle = Utils.findRequiredViewAsType(source, R.id.splitTitle, "field 'splitTitle'", TextView.class);
    target.splitGraph = Utils.findRequiredViewAsType(source, R.id.splitGraph, "field 'splitGraph'", BarChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackPerformanceActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws IllegalStateException instead
    // of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.graph = null;
    target.splitTitle = null;
    target.splitGraph = null;
  }
}
