package com.lordavex.trackino.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lordavex.trackino.R;

/**
 * Binds the post list, its empty, progress and retry views and the post count of StreamFragment,
 * and clears them on unbind.
 */
public class StreamFragment_ViewBinding implements Unbinder {
  private StreamFragment target;

  @UiThread
  public StreamFragment_ViewBinding(StreamFragment target, View source) {
    this.target = target;

    // Required views: binding fails immediately if an id is missing from the layout.
    target.listPost = Utils.findRequiredViewAsType(source, R.id.listPost, "field 'listPost'", ListView.class);
    target.emptyListPost = Utils.findRequiredView(source, R.id.empty_listPost, "field 'emptyListPost'");
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.retry = Utils.findRequiredView(source, R.id.retry, "field 'retry'");
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'btnRetry'", Button.class);
    target.txtStream = Utils.findRequiredViewAsType(source, R.id.txtStream, "field 'txtStream'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamFragment target = this.target;
    // A second unbind is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listPost = null;
    target.emptyListPost = null;
    target.progressBar = null;
    target.retry = null;
    target.btnRetry = null;
    target.txtStream = null;
  }
}
