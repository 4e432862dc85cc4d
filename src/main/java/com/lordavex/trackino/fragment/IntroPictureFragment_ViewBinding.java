/*
 * The constructor copies two views out of the given root into the fragment's fields; unbind later
 * nulls them and its own target reference, so the fragment drops its views.
 */
package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

/**
 * Binds the profile picture and its progress bar of IntroPictureFragment, and clears them again on
 * unbind.
 */
public class IntroPictureFragment_ViewBinding implements Unbinder {
  private IntroPictureFragment target;

  @UiThread
  public IntroPictureFragment_ViewBinding(IntroPictureFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout or the view has another
    // type.
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroPictureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.profileImg = null;
    target.progressBar = null;
  }
}
