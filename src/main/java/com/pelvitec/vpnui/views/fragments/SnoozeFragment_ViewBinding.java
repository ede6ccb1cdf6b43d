/*
 * Binds SnoozeFragment's two card views by id once the superclass has bound its own views, and it
 * clears them in unbind before it calls the superclass. A second unbind throws, because the target
 * reference is set to null on the first call.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class SnoozeFragment_ViewBinding extends FeatureBaseFragment_ViewBinding {
  private SnoozeFragment target;

  @UiThread
  public SnoozeFragment_ViewBinding(SnoozeFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView fails with the quoted field name if the layout lacks the id, which is why
    // SnoozeFragment can treat these views as present after binding.
    target.snoozeCardView = Utils.findRequiredView(source, R.id.snooze_card, "field 'snoozeCardView'");
    target.topBlockedAppCardView = Utils.findRequiredView(source, R.id.top_blocked_apps_card, "field 'topBlockedAppCardView'");
  }

  @Override
  public void unbind() {
    SnoozeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.snoozeCardView = null;
    target.topBlockedAppCardView = null;

    super.unbind();
  }
}
