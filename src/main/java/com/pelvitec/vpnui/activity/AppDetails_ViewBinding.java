/*
 * Binds views from an AppDetails layout onto that activity's fields and sends clicks on four of
 * them to its clickMethod. The constructor looks up each id under a root view, casting to the
 * field's type where one is given. The three setting rows are stored on the target and also given
 * listeners, while moreSetting only gets a listener. The binding keeps its own references to the
 * four clickable views so that unbind can remove their listeners. unbind clears the target first,
 * so a second call throws.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class AppDetails_ViewBinding implements Unbinder {
  private AppDetails target;

  private View adBlockSettingsView;
  private View firewallSettingsView;
  private View snoozeSettingsView;
  private View moreSettingView;

  @UiThread
  public AppDetails_ViewBinding(AppDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppDetails_ViewBinding(final AppDetails target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    target.appCard = Utils.findRequiredViewAsType(source, R.id.appCard, "field 'appCard'", CardView.class);
    target.appSettingCard = Utils.findRequiredViewAsType(source, R.id.app_settings, "field 'appSettingCard'", CardView.class);
    target.adBlockCount = Utils.findRequiredViewAsType(source, R.id.ad_block_count, "field 'adBlockCount'", TextView.class);
    target.firewallBlockCount = Utils.findRequiredViewAsType(source, R.id.firewall_block_count, "field 'firewallBlockCount'", TextView.class);
    target.trackerBlockCount = Utils.findRequiredViewAsType(source, R.id.tracker_block_count, "field 'trackerBlockCount'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.malwareBlockCount = Utils.findRequiredViewAsType(source, R.id.malware_block_count, "field 'malwareBlockCount'", TextView.class);
    target.snoozeBlockCount = Utils.findRequiredViewAsType(source, R.id.snooze_block_count, "field 'snoozeBlockCount'", TextView.class);
    // This id comes from the com.pelvitec.util resource class, not from the app's own R.
    target.appIcon = Utils.findRequiredViewAsType(source, com.pelvitec.util.R.id.icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
    // The description names both the field and the method, so a missing id reports every binding
    // that depends on it.
    view = Utils.findRequiredView(source, R.id.adBlockSetting, "field 'adBlockSettingsLayout' and method 'clickMethod'");
    target.adBlockSettingsLayout = Utils.castView(view, R.id.adBlockSetting, "field 'adBlockSettingsLayout'", RelativeLayout.class);
    // Kept on the binding, not just the target, so unbind can detach the listener after the
    // target's field is nulled.
    adBlockSettingsView = view;
    // Debounced, so taps arriving in quick succession do not each reach clickMethod.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMethod(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.firewallSetting, "field 'firewallSettingsLayout' and method 'clickMethod'");
    target.firewallSettingsLayout = Utils.castView(view, R.id.firewallSetting, "field 'firewallSettingsLayout'", RelativeLayout.class);
    firewallSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMethod(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.snoozeSetting, "field 'snoozeSettingsLayout' and method 'clickMethod'");
    target.snoozeSettingsLayout = Utils.castView(view, R.id.snoozeSetting, "field 'snoozeSettingsLayout'", RelativeLayout.class);
    snoozeSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMethod(p0);
      }
    });
    target.advanced_detail = Utils.findRequiredViewAsType(source, R.id.advanced_detail, "field 'advanced_detail'", TextView.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.advanced_info_view = Utils.findRequiredView(source, R.id.advanced_info, "field 'advanced_info_view'");
    // This view has no field on the target; only this binding holds it, for listener removal in
    // unbind.
    view = Utils.findRequiredView(source, R.id.moreSetting, "method 'clickMethod'");
    moreSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMethod(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the target's fields can still be nulled
    // below.
    AppDetails target = this.target;
    // The field is nulled on the first call, so calling unbind twice fails here instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appCard = null;
    target.appSettingCard = null;
    target.adBlockCount = null;
    target.firewallBlockCount = null;
    target.trackerBlockCount = null;
    target.tabLayout = null;
    target.malwareBlockCount = null;
    target.snoozeBlockCount = null;
    target.appIcon = null;
    target.appName = null;
    target.versionName = null;
    target.adBlockSettingsLayout = null;
    target.firewallSettingsLayout = null;
    target.snoozeSettingsLayout = null;
    target.advanced_detail = null;
    target.advanced_info_view = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the target activity, reachable.
    adBlockSettingsView.setOnClickListener(null);
    adBlockSettingsView = null;
    firewallSettingsView.setOnClickListener(null);
    firewallSettingsView = null;
    snoozeSettingsView.setOnClickListener(null);
    snoozeSettingsView = null;
    moreSettingView.setOnClickListener(null);
    moreSettingView = null;
  }
}
