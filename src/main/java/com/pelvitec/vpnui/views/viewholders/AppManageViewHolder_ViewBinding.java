/*
 * ButterKnife binding for AppManageViewHolder: the constructor finds the icon, the title, the
 * three feature icons and the progress bar in the row view by id, with the expected type for each,
 * and assigns them to the holder's fields. unbind sets all six fields back to null. The ids come
 * from two R classes, matching the holder's annotations. Each binding can be cleared only once:
 * unbind nulls target first and throws IllegalStateException when it is already null.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class AppManageViewHolder_ViewBinding implements Unbinder {
  private AppManageViewHolder target;

  @UiThread
  public AppManageViewHolder_ViewBinding(AppManageViewHolder target, View source) {
    this.target = target;

    target.appIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
    target.ic_adblock = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.adblock, "field 'ic_adblock'", ImageView.class);
    target.ic_firewall = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.firewall, "field 'ic_firewall'", ImageView.class);
    target.ic_snooze = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.doze, "field 'ic_snooze'", ImageView.class);
    target.featuresProgress = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.feature_progress, "field 'featuresProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppManageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.ic_adblock = null;
    target.ic_firewall = null;
    target.ic_snooze = null;
    target.featuresProgress = null;
  }
}
