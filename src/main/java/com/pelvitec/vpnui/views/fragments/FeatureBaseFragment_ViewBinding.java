/*
 * Binds FeatureBaseFragment's four view fields to views found by id in the inflated layout, and
 * clears them again. The constructor assigns each field and throws if a view is missing or of the
 * wrong type. unbind nulls the fields and drops the target, so a second unbind throws.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class FeatureBaseFragment_ViewBinding implements Unbinder {
  private FeatureBaseFragment target;

  @UiThread
  public FeatureBaseFragment_ViewBinding(FeatureBaseFragment target, View source) {
    this.target = target;

    // disableLayout is declared as a plain View, so no type check is applied to it.
    target.disableLayout = Utils.findRequiredView(source, R.id.feature_disable_card, "field 'disableLayout'");
    target.featureIcon = Utils.findRequiredViewAsType(source, R.id.feature_icon, "field 'featureIcon'", ImageView.class);
    target.disableReason = Utils.findRequiredViewAsType(source, R.id.disable_reason, "field 'disableReason'", TextView.class);
    target.enableButton = Utils.findRequiredViewAsType(source, R.id.enable_button, "field 'enableButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureBaseFragment target = this.target;
    // The target is cleared before the fields, so the first unbind succeeds and any later call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.disableLayout = null;
    target.featureIcon = null;
    target.disableReason = null;
    target.enableButton = null;
  }
}
