/*
 * Binds DNSSelection's recycleView field from a root view, by default the activity's decor view,
 * failing if the view is missing or not a RecyclerView, and nulls the field on unbind. Calling
 * unbind twice throws IllegalStateException.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class DNSSelection_ViewBinding implements Unbinder {
  private DNSSelection target;

  @UiThread
  public DNSSelection_ViewBinding(DNSSelection target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DNSSelection_ViewBinding(DNSSelection target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DNSSelection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
  }
}
