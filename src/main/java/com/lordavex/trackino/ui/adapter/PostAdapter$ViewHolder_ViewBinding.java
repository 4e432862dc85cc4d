/*
 * Binds each view field of a PostAdapter.ViewHolder to its view in an inflated post row, and
 * clears those fields again on unbind. The constructor must run before unbind, and a binding can
 * be cleared only once.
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

public class PostAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind. Null means the bindings were already cleared.
   */
  private PostAdapter.ViewHolder target;

  @UiThread
  public PostAdapter$ViewHolder_ViewBinding(PostAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name is used in the error raised when a required view is missing from the
    // row or has the wrong type.
    target.txtPostDate = Utils.findRequiredViewAsType(source, R.id.postDate, "field 'txtPostDate'", TextView.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextView.class);
    target.txtComments = Utils.findRequiredViewAsType(source, R.id.txtComments, "field 'txtComments'", TextView.class);
    target.txtMedias = Utils.findRequiredViewAsType(source, R.id.txtMedias, "field 'txtMedias'", TextView.class);
    target.txtLikes = Utils.findRequiredViewAsType(source, R.id.txtLikes, "field 'txtLikes'", TextView.class);
    target.imgMapPreview = Utils.findRequiredViewAsType(source, R.id.imgMapPreview, "field 'imgMapPreview'", ImageView.class);
    target.imgActivity = Utils.findRequiredViewAsType(source, R.id.imgActivity, "field 'imgActivity'", ImageView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profileImg, "field 'profileImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostAdapter.ViewHolder target = this.target;
    // A second unbind call finds target null and throws, so each binding can be released just
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row's views, so the holder no
    // longer keeps them reachable.
    target.txtPostDate = null;
    target.txtInfo = null;
    target.txtComments = null;
    target.txtMedias = null;
    target.txtLikes = null;
    target.imgMapPreview = null;
    target.imgActivity = null;
    target.profileImg = null;
  }
}
