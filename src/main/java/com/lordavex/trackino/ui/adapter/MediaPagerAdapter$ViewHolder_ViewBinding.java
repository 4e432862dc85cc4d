/*
 * Binds the media page holder's image view, found by its id in the page layout. unbind() drops
 * that reference and throws if it is called a second time.
 */
package com.lordavex.trackino.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

public class MediaPagerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MediaPagerAdapter.ViewHolder target;

  @UiThread
  public MediaPagerAdapter$ViewHolder_ViewBinding(MediaPagerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the page layout has no imgMedia view or it is not an ImageView.
    target.imgMedia = Utils.findRequiredViewAsType(source, R.id.imgMedia, "field 'imgMedia'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaPagerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMedia = null;
  }
}
