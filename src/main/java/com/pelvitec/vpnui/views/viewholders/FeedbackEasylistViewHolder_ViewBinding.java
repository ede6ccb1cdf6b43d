/*
 * Binds the single title TextView of a FeedbackEasylistViewHolder and clears it on unbind. The
 * lookup throws if source lacks that id or the view is not a TextView.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class FeedbackEasylistViewHolder_ViewBinding implements Unbinder {
  private FeedbackEasylistViewHolder target;

  @UiThread
  public FeedbackEasylistViewHolder_ViewBinding(FeedbackEasylistViewHolder target, View source) {
    this.target = target;

    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackEasylistViewHolder target = this.target;
    // Unbinding twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appName = null;
  }
}
