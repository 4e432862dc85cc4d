/*
 * Fills the speed and distance text fields of a TrackRecordMapFragment from its layout and nulls
 * both on unbind; either lookup throws if its view is missing.
 */
package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class TrackRecordMapFragment_ViewBinding implements Unbinder {
  private TrackRecordMapFragment target;

  @UiThread
  public TrackRecordMapFragment_ViewBinding(TrackRecordMapFragment target, View source) {
    this.target = target;

    target.txtSpeedMap = Utils.findRequiredViewAsType(source, R.id.txtCurrentSpeedMap, "field 'txtSpeedMap'", TextView.class);
    target.txtDistanceMap = Utils.findRequiredViewAsType(source, R.id.txtDistanceMap, "field 'txtDistanceMap'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackRecordMapFragment target = this.target;
    // A null target means unbind already ran once, so calling it again is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSpeedMap = null;
    target.txtDistanceMap = null;
  }
}
