/*
 * Connects a like row's view holder to its name text and profile image views, found by id in the
 * row. unbind() clears those references and can be called only once.
 */
package com.lordavex.trackino.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class LikeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LikeAdapter.ViewHolder target;

  @UiThread
  public LikeAdapter$ViewHolder_ViewBinding(LikeAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not in the row or the view is of another type, so
    // a layout change shows up when the row is first bound.
    target.txtFullName = Utils.findRequiredViewAsType(source, R.id.txtFullName, "field 'txtFullName'", TextView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LikeAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtFullName = null;
    target.profileImg = null;
  }
}
