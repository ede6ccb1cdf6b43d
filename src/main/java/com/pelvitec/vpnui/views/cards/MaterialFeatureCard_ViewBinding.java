/*
 * Looks up the seven required views of a MaterialFeatureCard and stores them in the card's fields.
 * title and icon use com.pelvitec.util.R ids and the rest use com.pelvitec.adclear.R. unbind sets
 * them to null and works only once.
 */
package com.pelvitec.vpnui.views.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class MaterialFeatureCard_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which drops the reference to the card.
   */
  private MaterialFeatureCard target;

  @UiThread
  public MaterialFeatureCard_ViewBinding(MaterialFeatureCard target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
    // The placeholder must still be a ViewStub here. MaterialFeatureCard binds in inflateCard and
    // only inflates the stub later, in applyBuilderValues.
    target.actionPlaceholder = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.action_view, "field 'actionPlaceholder'", ViewStub.class);
    target.warningView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.warning, "field 'warningView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'descriptionView'", TextView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.header, "field 'headerLayout'", RelativeLayout.class);
    target.customLayout = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.custom_content, "field 'customLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaterialFeatureCard target = this.target;
    // Guards against a second unbind, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.iconView = null;
    target.actionPlaceholder = null;
    target.warningView = null;
    target.descriptionView = null;
    target.headerLayout = null;
    target.customLayout = null;
  }
}
