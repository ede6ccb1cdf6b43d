package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class FirewallAppSelection_ViewBinding implements Unbinder {
  private FirewallAppSelection target;

  @UiThread
  public FirewallAppSelection_ViewBinding(FirewallAppSelection target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirewallAppSelection_ViewBinding(FirewallAppSelection target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirewallAppSelection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
