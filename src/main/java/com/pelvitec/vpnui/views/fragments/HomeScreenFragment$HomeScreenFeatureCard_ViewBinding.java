/*
 * Attaches the five views of a feature card to the card's fields and detaches them later. The
 * constructor looks up each view by id in the card's root view and casts it to the field's type.
 * ButterKnife.bind on a HomeScreenFeatureCard reaches this class by its name. unbind can run once
 * per binding: it drops the target first, so a second call throws IllegalStateException.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class HomeScreenFragment$HomeScreenFeatureCard_ViewBinding implements Unbinder {
  private HomeScreenFragment.HomeScreenFeatureCard target;

  @UiThread
  public HomeScreenFragment$HomeScreenFeatureCard_ViewBinding(HomeScreenFragment.HomeScreenFeatureCard target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing from source or the view has another type, so the
    // card's layout must hold all five views.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.close_button, "field 'closeButton'", ImageButton.class);
    target.enableButton = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.button, "field 'enableButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeScreenFragment.HomeScreenFeatureCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.description = null;
    target.closeButton = null;
    target.enableButton = null;
  }
}
