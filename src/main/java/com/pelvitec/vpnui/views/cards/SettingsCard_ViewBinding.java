/*
 * Fills SettingsCard's four view fields from the source view on construction and sets them to null
 * in unbind. A second unbind throws.
 */
package com.pelvitec.vpnui.views.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

/**
 * ButterKnife binding for SettingsCard. title and image come from com.pelvitec.util.R; description
 * and learn_more_btn come from com.pelvitec.adclear.R.
 */
public class SettingsCard_ViewBinding implements Unbinder {
  private SettingsCard target;

  @UiThread
  public SettingsCard_ViewBinding(SettingsCard target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so the layout needs
    // all four views.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.learn_more_btn, "field 'button'", Button.class);
    // The card's field named icon is bound to the view with id image.
    target.icon = Utils.findRequiredViewAsType(source, R.id.image, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before the fields are cleared, so the guard above rejects any repeated
    // call.
    this.target = null;

    target.title = null;
    target.description = null;
    target.button = null;
    target.icon = null;
  }
}
