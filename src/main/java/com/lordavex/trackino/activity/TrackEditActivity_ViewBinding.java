/*
 * Connects TrackEditActivity's annotated view fields to views from its layout and clears them
 * again. The one-argument constructor searches the window's decor view, and the two-argument one
 * looks up each id in the given view, failing through Utils.findRequiredViewAsType if a view is
 * missing or of the wrong type; unbind then sets the fields back to null.
 */
package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class TrackEditActivity_ViewBinding implements Unbinder {
  private TrackEditActivity target;

  @UiThread
  public TrackEditActivity_ViewBinding(TrackEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackEditActivity_ViewBinding(TrackEditActivity target, View source) {
    this.target = target;

    // Each lookup names its field so that a missing or mistyped view is reported against it.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.txtActivity = Utils.findRequiredViewAsType(source, R.id.txtActivity, "field 'txtActivity'", Spinner.class);
    target.btnEditTrack = Utils.findRequiredViewAsType(source, R.id.btnEditTrack, "field 'btnEditTrack'", Button.class);
    target.mood1 = Utils.findRequiredViewAsType(source, R.id.mood_1, "field 'mood1'", ImageView.class);
    target.mood2 = Utils.findRequiredViewAsType(source, R.id.mood_2, "field 'mood2'", ImageView.class);
    target.mood3 = Utils.findRequiredViewAsType(source, R.id.mood_3, "field 'mood3'", ImageView.class);
    target.mood4 = Utils.findRequiredViewAsType(source, R.id.mood_4, "field 'mood4'", ImageView.class);
    target.mood5 = Utils.findRequiredViewAsType(source, R.id.mood_5, "field 'mood5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackEditActivity target = this.target;
    // target is null only after an earlier unbind, so calling unbind twice throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is reset here, so the two lists must stay in step.
    target.txtTitle = null;
    target.txtDescription = null;
    target.txtActivity = null;
    target.btnEditTrack = null;
    target.mood1 = null;
    target.mood2 = null;
    target.mood3 = null;
    target.mood4 = null;
    target.mood5 = null;
  }
}
