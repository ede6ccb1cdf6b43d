/*
 * Fills the title, description and switch fields of a SwitchableViewHolder (used as a raw type)
 * from source, and sets them to null on unbind. The title id comes from com.pelvitec.util.R and
 * the other two from com.pelvitec.adclear.R. Each lookup throws if its view is missing or of
 * another type.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class SwitchableViewHolder_ViewBinding implements Unbinder {
  private SwitchableViewHolder target;

  @UiThread
  public SwitchableViewHolder_ViewBinding(SwitchableViewHolder target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'mDescriptionView'", TextView.class);
    target.mSwitchButton = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.switch_button, "field 'mSwitchButton'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchableViewHolder target = this.target;
    // Unbinding a second time throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mSwitchButton = null;
  }
}
