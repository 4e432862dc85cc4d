/*
 * Connects ViewActivity's annotated view fields to the views of a layout, and clears them again.
 * The one-argument constructor searches the window's decor view, while the two-argument one takes
 * any root view. For each id it assigns the matching field, checking the type where the field is
 * narrower than View. unbind drops the target reference first and then nulls every field, so the
 * activity no longer holds the views.
 */
package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class ViewActivity_ViewBinding implements Unbinder {
  private ViewActivity target;

  @UiThread
  public ViewActivity_ViewBinding(ViewActivity target) {
    // The decor view covers the whole window, so the activity's content view has to be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewActivity_ViewBinding(ViewActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when its id is missing from the layout, so
    // binding stops at the first absent view.
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.listPost = Utils.findRequiredViewAsType(source, R.id.listPost, "field 'listPost'", ListView.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'btnRetry'", Button.class);
    target.txtFullName = Utils.findRequiredViewAsType(source, R.id.txtFullName, "field 'txtFullName'", TextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.txtPreferredActivity = Utils.findRequiredViewAsType(source, R.id.txtPreferredActivity, "field 'txtPreferredActivity'", TextView.class);
    target.txtTrackCount = Utils.findRequiredViewAsType(source, R.id.txtTrackCount, "field 'txtTrackCount'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txtDistance, "field 'txtDistance'", TextView.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtDuration'", TextView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", ImageView.class);
    target.emptyListPost = Utils.findRequiredView(source, R.id.empty_listPost, "field 'emptyListPost'");
    target.profileData = Utils.findRequiredView(source, R.id.profileData, "field 'profileData'");
    target.listPostRefresh = Utils.findRequiredViewAsType(source, R.id.listPostRefresh, "field 'listPostRefresh'", SwipeRefreshLayout.class);
    target.retry = Utils.findRequiredView(source, R.id.retry, "field 'retry'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewActivity target = this.target;
    // A second call finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.listPost = null;
    target.btnRetry = null;
    target.txtFullName = null;
    target.txtDescription = null;
    target.txtPreferredActivity = null;
    target.txtTrackCount = null;
    target.txtDistance = null;
    target.txtDuration = null;
    target.profileImg = null;
    target.emptyListPost = null;
    target.profileData = null;
    target.listPostRefresh = null;
    target.retry = null;
  }
}
