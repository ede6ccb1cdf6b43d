/*
 * Fills FeedbackAppViewHolder's public fields from source when constructed, and sets them back to
 * null in unbind(). Lookups run in the order icon, title, app_item, and each throws if its view is
 * missing. A bad layout therefore stops binding at the first absent id and leaves the later fields
 * unset.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

/**
 * Binds icon, title and app_item. Two of the ids come from com.pelvitec.util.R and one from
 * com.pelvitec.adclear.R, and all must be in the inflated layout.
 */
public class FeedbackAppViewHolder_ViewBinding implements Unbinder {
  private FeedbackAppViewHolder target;

  @UiThread
  public FeedbackAppViewHolder_ViewBinding(FeedbackAppViewHolder target, View source) {
    this.target = target;

    target.appIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
    target.listItem = Utils.findRequiredView(source, com.pelvitec.adclear.R.id.app_item, "field 'listItem'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackAppViewHolder target = this.target;
    // A second unbind() throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.listItem = null;
  }
}
