/*
 * Looks up the eight required views of a MaterialListAppCard under the source view and assigns
 * them to the card's fields. title and icon use com.pelvitec.util.R ids; the others use
 * com.pelvitec.adclear.R. unbind sets them all to null and throws if it is called a second time.
 */
package com.pelvitec.vpnui.views.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class MaterialListAppCard_ViewBinding implements Unbinder {
  private MaterialListAppCard target;

  @UiThread
  public MaterialListAppCard_ViewBinding(MaterialListAppCard target, View source) {
    this.target = target;

    // Each lookup throws as soon as a view is missing or has another type. Fields assigned before
    // that point keep their values and the later ones stay unset.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // In this card's layout, action_view must be a Button, while MaterialFeatureCard binds the
    // same id as a ViewStub.
    target.actionButton = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.action_view, "field 'actionButton'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.recycleView, "field 'recyclerView'", RecyclerView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.header, "field 'headerLayout'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaterialListAppCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind fail at the check above.
    this.target = null;

    target.titleView = null;
    target.actionButton = null;
    target.recyclerView = null;
    target.headerLayout = null;
    target.tabLayout = null;
    target.progressBar = null;
    target.icon = null;
    target.description = null;
  }
}
