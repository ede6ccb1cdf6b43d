/*
 * Binds the warning card's image, button, title and description from its root view and releases
 * them in unbind. Fields are set in the order shown. A missing view stops the constructor with an
 * exception at that lookup, so later fields stay unset. The stored target is cleared before the
 * fields, so unbind can succeed only once.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class HomeScreenFragment$HomeScreenWarningCard_ViewBinding implements Unbinder {
  private HomeScreenFragment.HomeScreenWarningCard target;

  @UiThread
  public HomeScreenFragment$HomeScreenWarningCard_ViewBinding(HomeScreenFragment.HomeScreenWarningCard target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.button = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.button, "field 'button'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeScreenFragment.HomeScreenWarningCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means any later unbind call fails the null check above.
    this.target = null;

    target.image = null;
    target.button = null;
    target.title = null;
    target.description = null;
  }
}
