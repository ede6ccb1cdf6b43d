/*
 * Copies three views of a dialog row into the holder's public fields and clears them again on
 * unbind.
 */
package com.pelvitec.vpnui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

/**
 * ButterKnife binding for the holder. icon and title come from com.pelvitec.util.R, and the checkbox
 * comes from com.pelvitec.adclear.R.
 */
public class AppDialogSelectListAdapter$AppSelectDialogViewHolder_ViewBinding implements Unbinder {
  private AppDialogSelectListAdapter.AppSelectDialogViewHolder target;

  @UiThread
  public AppDialogSelectListAdapter$AppSelectDialogViewHolder_ViewBinding(
    AppDialogSelectListAdapter.AppSelectDialogViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from source or the
    // view has a different type.
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
    target.appCheckbox = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.appCheckbox, "field 'appCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppDialogSelectListAdapter.AppSelectDialogViewHolder target = this.target;
    // target doubles as the bound flag: it is nulled below, so a second unbind throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.appCheckbox = null;
  }
}
