/*
 * Binds the list view of BaseUserFilterFragment and clears it again. The constructor finds the
 * view by id and fails if it is missing or has the wrong type. unbind can run only once.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class BaseUserFilterFragment_ViewBinding implements Unbinder {
  private BaseUserFilterFragment target;

  @UiThread
  public BaseUserFilterFragment_ViewBinding(BaseUserFilterFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.additional_filters_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseUserFilterFragment target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
