/*
 * Binds SubscriptionFragment's grid and empty-view fields to views in the inflated layout, and
 * unbind sets both back to null. The required lookups throw when a view id is missing, and a
 * second unbind throws.
 */
package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class SubscriptionFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  private SubscriptionFragment target;

  @UiThread
  public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or is
    // not a GridView.
    target.listSubscriptions = Utils
        .findRequiredViewAsType(source, R.id.listSubscriptions, "field 'listSubscriptions'", GridView.class);
    target.emptyListSubscriptions = Utils
        .findRequiredView(source, R.id.empty_listSubscriptions, "field 'emptyListSubscriptions'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.listSubscriptions = null;
    target.emptyListSubscriptions = null;
  }
}
