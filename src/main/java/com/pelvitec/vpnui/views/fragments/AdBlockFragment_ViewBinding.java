/*
 * Binds the three card-view fields of an AdBlockFragment by id when constructed and sets them back
 * to null on unbind, chaining to FeatureBaseFragment_ViewBinding for the rest. Since unbind clears
 * the target reference, a second unbind throws IllegalStateException.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class AdBlockFragment_ViewBinding extends FeatureBaseFragment_ViewBinding {
  private AdBlockFragment target;

  @UiThread
  public AdBlockFragment_ViewBinding(AdBlockFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws when the id is absent from the source view, so after construction
    // these fields are non-null.
    target.adblockCardView = Utils.findRequiredView(source, R.id.adblock_card, "field 'adblockCardView'");
    target.httpsCardView = Utils.findRequiredView(source, R.id.https_card, "field 'httpsCardView'");
    target.topBlockedAppCardView = Utils.findRequiredView(source, R.id.top_blocked_apps_card, "field 'topBlockedAppCardView'");
  }

  @Override
  public void unbind() {
    AdBlockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adblockCardView = null;
    target.httpsCardView = null;
    target.topBlockedAppCardView = null;

    super.unbind();
  }
}
