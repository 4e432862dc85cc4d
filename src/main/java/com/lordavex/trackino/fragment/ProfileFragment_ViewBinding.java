/*
 * Sets ProfileFragment's view fields from a root view by id, and clears them again. The
 * constructor looks up each id under the given source view, and it also checks the class for
 * fields that are not plain View. unbind nulls every field and works only once, since a second
 * call finds no target and throws IllegalStateException.
 */
package com.lordavex.trackino.fragment;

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

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are set; null after unbind marks the binding as cleared.
   */
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // A required lookup fails when the id is not found, and the quoted text names the field in
    // that error.
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // The typed lookup also casts to the given class, so a view of another type gives an error
    // rather than a field of the wrong type.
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
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call stops at the check above.
    this.target = null;

    // Nulling each field drops the fragment's references to views of the destroyed hierarchy.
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
