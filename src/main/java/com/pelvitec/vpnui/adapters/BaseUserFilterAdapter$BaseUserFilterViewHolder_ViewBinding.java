/*
 * Wires the four views of a filter row holder to its fields by resource id and clears them again
 * on unbind. findRequiredViewAsType fails if a view is missing or has the wrong type, and the
 * quoted field name is used in that error.
 */
package com.pelvitec.vpnui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class BaseUserFilterAdapter$BaseUserFilterViewHolder_ViewBinding implements Unbinder {
  private BaseUserFilterAdapter.BaseUserFilterViewHolder target;

  @UiThread
  public BaseUserFilterAdapter$BaseUserFilterViewHolder_ViewBinding(BaseUserFilterAdapter.BaseUserFilterViewHolder target,
      View source) {
    this.target = target;

    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'mDeleteButton'", ImageView.class);
    target.mEditButton = Utils.findRequiredViewAsType(source, R.id.edit_button, "field 'mEditButton'", ImageView.class);
    target.mFilterText = Utils.findRequiredViewAsType(source, R.id.filter_text, "field 'mFilterText'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.filter_switch, "field 'mSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseUserFilterAdapter.BaseUserFilterViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteButton = null;
    target.mEditButton = null;
    target.mFilterText = null;
    target.mSwitch = null;
  }
}
