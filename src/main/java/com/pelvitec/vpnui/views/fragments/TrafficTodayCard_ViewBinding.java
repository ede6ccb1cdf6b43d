/*
 * Binds TrafficTodayCard's two text views by id, checking that they are TextViews, and unbind sets
 * them back to null. A second unbind throws IllegalStateException.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class TrafficTodayCard_ViewBinding implements Unbinder {
  private TrafficTodayCard target;

  @UiThread
  public TrafficTodayCard_ViewBinding(TrafficTodayCard target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view is of
    // another type.
    target.contentMobile = Utils.findRequiredViewAsType(source, R.id.content_mobile, "field 'contentMobile'", TextView.class);
    target.contentWifi = Utils.findRequiredViewAsType(source, R.id.content_wifi, "field 'contentWifi'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrafficTodayCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentMobile = null;
    target.contentWifi = null;
  }
}
