/*
 * Fills FirewallViewHolder's icon, title and switch fields from source, and clears them on unbind.
 * The icon and title ids come from com.pelvitec.util.R, while appSwitch comes from
 * com.pelvitec.adclear.R. Each lookup throws when its view is missing or of the wrong type.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class FirewallViewHolder_ViewBinding implements Unbinder {
  private FirewallViewHolder target;

  @UiThread
  public FirewallViewHolder_ViewBinding(FirewallViewHolder target, View source) {
    this.target = target;

    target.appIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
    target.appSwitch = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.appSwitch, "field 'appSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirewallViewHolder target = this.target;
    // Calling unbind() again throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.appSwitch = null;
  }
}
