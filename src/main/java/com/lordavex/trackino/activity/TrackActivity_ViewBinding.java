/*
 * Attaches the views of a TrackActivity's layout to that activity's fields and later detaches
 * them. Each constructor looks up every view by id under a source view and assigns it to the
 * matching field, checking the type where a specific widget class is needed. unbind then nulls the
 * same fields and drops the target. The fields are usable only after construction, and unbind may
 * run once, since a second call throws.
 */
package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class TrackActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private TrackActivity target;

  @UiThread
  public TrackActivity_ViewBinding(TrackActivity target) {
    // The window's decor view is the default source, so views anywhere in the activity's window
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackActivity_ViewBinding(TrackActivity target, View source) {
    this.target = target;

    // findRequiredView fails when the id is missing under source and names the field in its
    // message; fields typed as plain View skip any type check.
    target.photoTouchOverlay = Utils.findRequiredView(source, R.id.photo_touch_intercept_overlay, "field 'photoTouchOverlay'");
    // findRequiredViewAsType also requires the view to be of the given class and fails naming the
    // field when it is not.
    target.largeTitle = Utils.findRequiredViewAsType(source, R.id.large_title, "field 'largeTitle'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.trackDataView = Utils.findRequiredViewAsType(source, R.id.trackData, "field 'trackDataView'", LinearLayout.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txtDistance, "field 'txtDistance'", TextView.class);
    target.txtAvgSpeed = Utils.findRequiredViewAsType(source, R.id.txtAvgSpeed, "field 'txtAvgSpeed'", TextView.class);
    target.txtMaxSpeed = Utils.findRequiredViewAsType(source, R.id.txtMaxSpeed, "field 'txtMaxSpeed'", TextView.class);
    target.txtMinElevation = Utils.findRequiredViewAsType(source, R.id.txtMinElevation, "field 'txtMinElevation'", TextView.class);
    target.txtMaxElevation = Utils.findRequiredViewAsType(source, R.id.txtMaxElevation, "field 'txtMaxElevation'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtDuration'", TextView.class);
    target.txtActiveDuration = Utils.findRequiredViewAsType(source, R.id.txtActiveDuration, "field 'txtActiveDuration'", TextView.class);
    target.txtCalories = Utils.findRequiredViewAsType(source, R.id.txtCalories, "field 'txtCalories'", TextView.class);
    target.txtActivity = Utils.findRequiredViewAsType(source, R.id.txtActivity, "field 'txtActivity'", TextView.class);
    target.txtSummary = Utils.findRequiredViewAsType(source, R.id.txtSummary, "field 'txtSummary'", TextView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", ImageView.class);
    target.btnLike = Utils.findRequiredViewAsType(source, R.id.btnLike, "field 'btnLike'", SwitchCompat.class);
    target.txtLikes = Utils.findRequiredViewAsType(source, R.id.txtLikes, "field 'txtLikes'", TextView.class);
    // listPhotos expects the support library GridLayout class imported above, not the framework
    // one.
    target.listPhotos = Utils.findRequiredViewAsType(source, R.id.listPhotos, "field 'listPhotos'", GridLayout.class);
    target.progressBarComments = Utils.findRequiredView(source, R.id.progressBarComments, "field 'progressBarComments'");
    target.listComments = Utils.findRequiredViewAsType(source, R.id.listComments, "field 'listComments'", ListView.class);
    target.emptyListComments = Utils.findRequiredViewAsType(source, R.id.empty_listComments, "field 'emptyListComments'", TextView.class);
    target.addComment = Utils.findRequiredView(source, R.id.addComment, "field 'addComment'");
    target.txtAddComment = Utils.findRequiredViewAsType(source, R.id.txtAddComment, "field 'txtAddComment'", EditText.class);
    target.btnAddComment = Utils.findRequiredViewAsType(source, R.id.btnAddComment, "field 'btnAddComment'", ImageButton.class);
    target.trackMood = Utils.findRequiredView(source, R.id.trackMood, "field 'trackMood'");
    target.trackMoodSeparator = Utils.findRequiredView(source, R.id.trackMoodSeparator, "field 'trackMoodSeparator'");
    target.trackMoodImageView = Utils.findRequiredViewAsType(source, R.id.trackMoodImageView, "field 'trackMoodImageView'", ImageView.class);
    target.trackMoodTextView = Utils.findRequiredViewAsType(source, R.id.trackMoodTextView, "field 'trackMoodTextView'", TextView.class);
    target.performanceButton = Utils.findRequiredView(source, R.id.performanceButton, "field 'performanceButton'");
    target.titleView = Utils.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.titleSeparator = Utils.findRequiredView(source, R.id.titleSeparator, "field 'titleSeparator'");
  }

  /**
   * CallSuper requires any override to still call this method, so the fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is cleared first, so a second call finds null
    // and throws instead of clearing again.
    TrackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is set back to null here, so the activity stops
    // referencing the views once unbound.
    target.photoTouchOverlay = null;
    target.largeTitle = null;
    target.progressBar = null;
    target.trackDataView = null;
    target.txtDistance = null;
    target.txtAvgSpeed = null;
    target.txtMaxSpeed = null;
    target.txtMinElevation = null;
    target.txtMaxElevation = null;
    target.txtDuration = null;
    target.txtActiveDuration = null;
    target.txtCalories = null;
    target.txtActivity = null;
    target.txtSummary = null;
    target.profileImg = null;
    target.btnLike = null;
    target.txtLikes = null;
    target.listPhotos = null;
    target.progressBarComments = null;
    target.listComments = null;
    target.emptyListComments = null;
    target.addComment = null;
    target.txtAddComment = null;
    target.btnAddComment = null;
    target.trackMood = null;
    target.trackMoodSeparator = null;
    target.trackMoodImageView = null;
    target.trackMoodTextView = null;
    target.performanceButton = null;
    target.titleView = null;
    target.titleTextView = null;
    target.titleSeparator = null;
  }
}
