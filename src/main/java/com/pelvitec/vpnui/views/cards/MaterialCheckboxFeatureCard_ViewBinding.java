/*
 * Binds the views of a MaterialCheckboxFeatureCard by id into its package-visible fields, and
 * clears them again. The constructor looks up six required views under the source view. unbind
 * sets those fields to null and works once per binding; a second call throws.
 */
package com.pelvitec.vpnui.views.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

/**
 * ButterKnife binding for MaterialCheckboxFeatureCard. title and icon come from com.pelvitec.util.R;
 * the other ids come from com.pelvitec.adclear.R.
 */
public class MaterialCheckboxFeatureCard_ViewBinding implements Unbinder {
  private MaterialCheckboxFeatureCard target;

  @UiThread
  public MaterialCheckboxFeatureCard_ViewBinding(MaterialCheckboxFeatureCard target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has a different class, so
    // the card's layout must contain all six views with these types.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    target.checkBoxView = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBoxView'", CheckBox.class);
    target.warningView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.warning, "field 'warningView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'descriptionView'", TextView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.header, "field 'headerLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaterialCheckboxFeatureCard target = this.target;
    // A repeated unbind finds target already null here, because the first call cleared it at the
    // next step, and so it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.iconView = null;
    target.checkBoxView = null;
    target.warningView = null;
    target.descriptionView = null;
    target.headerLayout = null;
  }
}
