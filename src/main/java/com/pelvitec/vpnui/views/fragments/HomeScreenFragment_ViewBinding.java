/*
 * Looks up update_table in the root as a TableLayout and stores it in
 * HomeScreenFragment.updateTable; unbind nulls that field and drops the target. The lookup is
 * required and type-checked, so a missing or differently typed view fails at construction, and a
 * second unbind throws IllegalStateException.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class HomeScreenFragment_ViewBinding implements Unbinder {
  private HomeScreenFragment target;

  @UiThread
  public HomeScreenFragment_ViewBinding(HomeScreenFragment target, View source) {
    this.target = target;

    target.updateTable = Utils.findRequiredViewAsType(source, R.id.update_table, "field 'updateTable'", TableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeScreenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateTable = null;
  }
}
