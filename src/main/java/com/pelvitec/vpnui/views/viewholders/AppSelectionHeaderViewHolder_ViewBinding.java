/*
 * ButterKnife binding that assigns the selection_spinner view from the row to
 * AppSelectionHeaderViewHolder.spinner and clears it again in unbind. The spinner id is required
 * in the row. unbind works once, then throws IllegalStateException because target has been set to
 * null.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class AppSelectionHeaderViewHolder_ViewBinding implements Unbinder {
  private AppSelectionHeaderViewHolder target;

  @UiThread
  public AppSelectionHeaderViewHolder_ViewBinding(AppSelectionHeaderViewHolder target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.selection_spinner, "field 'spinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSelectionHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
  }
}
