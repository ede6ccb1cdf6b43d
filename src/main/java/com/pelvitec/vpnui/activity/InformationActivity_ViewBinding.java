/*
 * Binds InformationActivity's cardView to the R.id.information_card view, under the window's decor
 * view or a given root, and clears it on unbind.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class InformationActivity_ViewBinding implements Unbinder {
  private InformationActivity target;

  @UiThread
  public InformationActivity_ViewBinding(InformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InformationActivity_ViewBinding(InformationActivity target, View source) {
    this.target = target;

    // findRequiredView throws if no view with this id exists under the source.
    target.cardView = Utils.findRequiredView(source, R.id.information_card, "field 'cardView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InformationActivity target = this.target;
    // Nulling the target first makes a second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
  }
}
