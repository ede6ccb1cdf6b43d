/*
 * Binds DNSSwitchHeader's switch and description fields to views in source, and nulls them again
 * on unbind. Each lookup throws if its id is absent or the view has the wrong type. The layout
 * must therefore have header_switch as a Switch and description as a TextView.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class DNSSwitchHeader_ViewBinding implements Unbinder {
  private DNSSwitchHeader target;

  @UiThread
  public DNSSwitchHeader_ViewBinding(DNSSwitchHeader target, View source) {
    this.target = target;

    target.dnsSwitch = Utils.findRequiredViewAsType(source, R.id.header_switch, "field 'dnsSwitch'", Switch.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DNSSwitchHeader target = this.target;
    // Unbinding twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dnsSwitch = null;
    target.description = null;
  }
}
