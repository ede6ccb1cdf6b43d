/*
 * Binds the category's title view from the inflated layout and clears it on unbind.
 * findRequiredViewAsType fails if the view is missing or has another type, and a second unbind
 * throws IllegalStateException.
 */
package com.pelvitec.vpnui.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelvitec.adclear.R;

public class SettingsMenuCategory_ViewBinding implements Unbinder {
  private SettingsMenuCategory target;

  @UiThread
  public SettingsMenuCategory_ViewBinding(SettingsMenuCategory target, View source) {
    this.target = target;

    target.titleView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings_category_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsMenuCategory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
