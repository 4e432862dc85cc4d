package com.lordavex.trackino.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

/**
 * Binds the activity list and progress bar of SelectActivity, and clears them again on unbind.
 */
public class SelectActivity_ViewBinding implements Unbinder {
  private SelectActivity target;

  @UiThread
  public SelectActivity_ViewBinding(SelectActivity target) {
    // Views are looked up in the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectActivity_ViewBinding(SelectActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or of another type, naming the field.
    target.listActivity = Utils.findRequiredViewAsType(source, R.id.listActivity, "field 'listActivity'", ListView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listActivity = null;
    target.progressBar = null;
  }
}
