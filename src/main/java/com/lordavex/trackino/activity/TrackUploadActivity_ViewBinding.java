/*
 * Connects the annotated view fields of TrackUploadActivity to views in its layout and later
 * clears them. The single-argument constructor searches from the activity window's decor view, and
 * the two-argument one looks up each id under the given view, requiring each view to exist and,
 * for typed fields, to be of the expected class. unbind sets every bound field back to null and
 * can run only once.
 */
package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class TrackUploadActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private TrackUploadActivity target;

  @UiThread
  public TrackUploadActivity_ViewBinding(TrackUploadActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run, as it
    // does in onCreate before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackUploadActivity_ViewBinding(TrackUploadActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when a required view is missing
    // or has the wrong type.
    target.addPhotoTitle = Utils.findRequiredViewAsType(source, R.id.addPhotoTitle, "field 'addPhotoTitle'", TextView.class);
    target.addPhotoGridView = Utils.findRequiredViewAsType(source, R.id.addPhotoGridView, "field 'addPhotoGridView'", GridView.class);
    target.trackTitleEditText = Utils.findRequiredViewAsType(source, R.id.trackTitle, "field 'trackTitleEditText'", EditText.class);
    // btnUpload and facebookShareLayout are plain View fields, so the lookup does no type check
    // for them.
    target.btnUpload = Utils.findRequiredView(source, R.id.btnUpload, "field 'btnUpload'");
    target.txtAvgSpeed = Utils.findRequiredViewAsType(source, R.id.txtAvgSpeed, "field 'txtAvgSpeed'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txtDistance, "field 'txtDistance'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtDuration'", TextView.class);
    target.facebookShareLayout = Utils.findRequiredView(source, R.id.facebookShareLayout, "field 'facebookShareLayout'");
    target.facebookShare = Utils.findRequiredViewAsType(source, R.id.facebookShare, "field 'facebookShare'", SwitchCompat.class);
    target.twitterShare = Utils.findRequiredViewAsType(source, R.id.twitterShare, "field 'twitterShare'", SwitchCompat.class);
    target.mood1 = Utils.findRequiredViewAsType(source, R.id.mood_1, "field 'mood1'", ImageView.class);
    target.mood2 = Utils.findRequiredViewAsType(source, R.id.mood_2, "field 'mood2'", ImageView.class);
    target.mood3 = Utils.findRequiredViewAsType(source, R.id.mood_3, "field 'mood3'", ImageView.class);
    target.mood4 = Utils.findRequiredViewAsType(source, R.id.mood_4, "field 'mood4'", ImageView.class);
    target.mood5 = Utils.findRequiredViewAsType(source, R.id.mood_5, "field 'mood5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackUploadActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, the activity's view fields are null, so its listeners must not run after
    // unbind.
    target.addPhotoTitle = null;
    target.addPhotoGridView = null;
    target.trackTitleEditText = null;
    target.btnUpload = null;
    target.txtAvgSpeed = null;
    target.txtDistance = null;
    target.txtDuration = null;
    target.facebookShareLayout = null;
    target.facebookShare = null;
    target.twitterShare = null;
    target.mood1 = null;
    target.mood2 = null;
    target.mood3 = null;
    target.mood4 = null;
    target.mood5 = null;
  }
}
