/*
 * Fills nine view fields of a TrackRecordMainFragment from an inflated layout and clears them
 * again on unbind. The constructor looks up each id with findRequiredViewAsType, which throws when
 * the view is absent or not of the given class. unbind is meant to be called once, after the view
 * is gone.
 */
package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class TrackRecordMainFragment_ViewBinding implements Unbinder {
  private TrackRecordMainFragment target;

  @UiThread
  public TrackRecordMainFragment_ViewBinding(TrackRecordMainFragment target, View source) {
    this.target = target;

    // Field names need not match ids: txtSpeed comes from txtCurrentSpeed, and txtActivity holds a
    // Spinner rather than a TextView.
    target.txtRecordStatus = Utils.findRequiredViewAsType(source, R.id.txtRecordStatus, "field 'txtRecordStatus'", TextView.class);
    target.txtSpeed = Utils.findRequiredViewAsType(source, R.id.txtCurrentSpeed, "field 'txtSpeed'", TextView.class);
    target.txtAvgSpeed = Utils.findRequiredViewAsType(source, R.id.txtAvgSpeed, "field 'txtAvgSpeed'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txtDistance, "field 'txtDistance'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtDuration'", TextView.class);
    target.txtCalories = Utils.findRequiredViewAsType(source, R.id.txtCalories, "field 'txtCalories'", TextView.class);
    target.btnUploadRecord = Utils.findRequiredViewAsType(source, R.id.btnUploadRecord, "field 'btnUploadRecord'", Button.class);
    target.btnStartRecord = Utils.findRequiredViewAsType(source, R.id.btnStartRecord, "field 'btnStartRecord'", Button.class);
    target.txtActivity = Utils.findRequiredViewAsType(source, R.id.txtActivity, "field 'txtActivity'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the reference cleared before the fields are nulled, so a second
    // unbind throws instead of running again.
    TrackRecordMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtRecordStatus = null;
    target.txtSpeed = null;
    target.txtAvgSpeed = null;
    target.txtDistance = null;
    target.txtDuration = null;
    target.txtCalories = null;
    target.btnUploadRecord = null;
    target.btnStartRecord = null;
    target.txtActivity = null;
  }
}
