/*
 * Binds FirewallFragment's two card views from the inflated root after the parent binding handles
 * the base fields, and nulls them on unbind. Both lookups are required, so a layout lacking either
 * id fails at construction.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class FirewallFragment_ViewBinding extends FeatureBaseFragment_ViewBinding {
  private FirewallFragment target;

  @UiThread
  public FirewallFragment_ViewBinding(FirewallFragment target, View source) {
    super(target, source);

    this.target = target;

    target.firewallCardView = Utils.findRequiredView(source, R.id.firewall_card, "field 'firewallCardView'");
    target.topBlockedAppCardView = Utils.findRequiredView(source, R.id.top_blocked_apps_card, "field 'topBlockedAppCardView'");
  }

  @Override
  public void unbind() {
    FirewallFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firewallCardView = null;
    target.topBlockedAppCardView = null;

    super.unbind();
  }
}
