/*
 * Binds FeatureDisabledFragment's four view fields to views found by id in the inflated layout,
 * and clears them again. The constructor assigns each field with a type check. unbind drops the
 * target first and then nulls every field, so the fragment holds no view references after the view
 * is destroyed.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class FeatureDisabledFragment_ViewBinding implements Unbinder {
  private FeatureDisabledFragment target;

  @UiThread
  public FeatureDisabledFragment_ViewBinding(FeatureDisabledFragment target, View source) {
    this.target = target;

    // icon is resolved through the com.pelvitec.util R imported here and the others through
    // com.pelvitec.adclear.R, the same as in their @BindView ids. A missing view throws.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.reasonTextView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.reason, "field 'reasonTextView'", TextView.class);
    target.buttonTextView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.button, "field 'buttonTextView'", TextView.class);
    target.fragmentLayout = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.fragment_layout, "field 'fragmentLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureDisabledFragment target = this.target;
    // A second unbind finds the target already null and throws instead of silently clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so adding a bound view requires changing
    // both methods.
    target.icon = null;
    target.reasonTextView = null;
    target.buttonTextView = null;
    target.fragmentLayout = null;
  }
}
