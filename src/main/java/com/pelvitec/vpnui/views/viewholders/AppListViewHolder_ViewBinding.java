/*
 * ButterKnife binding for AppListViewHolder: the constructor looks up icon and title by ids from
 * one R class and block_count and app_item from another, and assigns each to the holder; unbind
 * nulls all four fields. The ids must exist in the inflated row, as the required-view lookups
 * demand. unbind may run only once, since target is cleared and a second call throws
 * IllegalStateException.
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

public class AppListViewHolder_ViewBinding implements Unbinder {
  private AppListViewHolder target;

  @UiThread
  public AppListViewHolder_ViewBinding(AppListViewHolder target, View source) {
    this.target = target;

    target.appIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
    target.blockCount = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.block_count, "field 'blockCount'", TextView.class);
    target.listItem = Utils.findRequiredView(source, com.pelvitec.adclear.R.id.app_item, "field 'listItem'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.blockCount = null;
    target.listItem = null;
  }
}
