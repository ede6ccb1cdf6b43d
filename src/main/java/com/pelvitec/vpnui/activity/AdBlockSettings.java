/*
 * Settings screen with switches for notifications, privacy protection, starting the VPN at startup
 * and block reminders, plus links to per-app blocking and a hidden additional filters entry.
 * onCreate loads the startup and reminder switches from VpnUtils before it attaches their
 * listeners. onStart refreshes the notification and privacy switches from AppService each time the
 * screen becomes visible. Each listener writes its switch straight back to the store it was read
 * from. Tapping the toolbar counts toward unlocking the additional filters; the unlock is saved in
 * the vpn_prefs preferences, so later visits show the entry at once and do not count taps.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.util.VpnUtils;

public class AdBlockSettings
  extends VPNBaseActivity
{
  static final Logger LOG = Logger.getLogger(AdBlockSettings.class);
  private ToggleButton notificationSwitch;
  private ToggleButton privacySwitch;
  private ToggleButton enableVpnStartupSwitch;
  private ToggleButton enableBlockRemindSwitch;
  LinearLayout additionalFiltersLayout;
  /**
   * Cleared once the entry is unlocked, either by enough taps or by the saved flag read in
   * onCreate.
   */
  boolean tapCountingActive = true;
  int tapCount = 0;
  /**
   * Holds a deadline, not the time of the last tap: a tap that comes before it keeps the count
   * going. The starting value of -1 is always in the past, so the first tap begins from zero.
   */
  long lastTapTime = -1L;
  
  // Seven toolbar taps, each within five seconds of the previous one, unlock the additional filters
  static void onToolbarTapped(AdBlockSettings settings)
  {
    if (settings.tapCountingActive)
    {
      // Example: taps at 0 s and 3 s give counts 1 and 2 and push the deadline to 8 s; a third tap
      // at 9 s finds the deadline passed, resets the count and makes it 1.
      if (settings.lastTapTime < System.currentTimeMillis()) {
        settings.tapCount = 0;
      }
      settings.tapCount++;
      settings.lastTapTime = System.currentTimeMillis() + 5000L;
      if (settings.tapCount >= 7)
      {
        // The count is capped at 7 and counting is switched off, so later taps neither unlock
        // again nor show the toast again.
        settings.tapCount = 7;
        settings.tapCountingActive = false;
        Toast.makeText(settings, R.string.additional_filters_enabled, Toast.LENGTH_SHORT).show();
        // commit() writes the flag synchronously, so the next onCreate sees it and shows the entry
        // straight away.
        settings.getSharedPreferences("vpn_prefs", 0).edit().putBoolean("additional_filters_enabled", true).commit();
        settings.additionalFiltersLayout.setVisibility(View.VISIBLE);
      }
    }
  }
  
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_ad_block_settings);
    initToolbar(this, R.string.setting);
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.advance_settings_block_layout);
    localRelativeLayout.setOnClickListener(new SettingsBlockClickListener(this));
    this.notificationSwitch = ((ToggleButton)findViewById(R.id.advance_settings_notification_switch));
    this.notificationSwitch.setOnCheckedChangeListener(new NotificationCheckedListener(this));
    this.privacySwitch = ((ToggleButton)findViewById(R.id.advance_settings_privacy_switch));
    this.privacySwitch.setOnCheckedChangeListener(new PrivacyCheckedListener(this));
    this.enableVpnStartupSwitch = ((ToggleButton)findViewById(R.id.advance_settings_enable_vpn_startup_switch));
    // The value is set before the listener is attached, so loading it is not written back through
    // VpnUtils.
    this.enableVpnStartupSwitch.setChecked(VpnUtils.isVpnStartupEnabled(getApplicationContext()));
    this.enableVpnStartupSwitch.setOnCheckedChangeListener(new VpnStartupCheckedListener(this));
    this.enableBlockRemindSwitch = ((ToggleButton)findViewById(R.id.advance_settings_enable_block_remind));
    // Same order as the startup switch: read the value first, attach the listener after.
    this.enableBlockRemindSwitch.setChecked(VpnUtils.isBlockRemindEnabled(getApplicationContext()));
    this.enableBlockRemindSwitch.setOnCheckedChangeListener(new BlockRemindCheckedListener(this));
    this.additionalFiltersLayout = ((LinearLayout)findViewById(R.id.advance_settings_additional_filters_layout));
    this.additionalFiltersLayout.setOnClickListener(new AdditionalFiltersClickListener(this));
    boolean bool = getApplicationContext().getSharedPreferences("vpn_prefs", 0).getBoolean("additional_filters_enabled", false);
    // A saved unlock turns counting off; nothing in this screen sets the flag back to false.
    this.tapCountingActive = (!bool);
    if (bool) {
      this.additionalFiltersLayout.setVisibility(View.VISIBLE);
    }
    ((Toolbar)findViewById(R.id.toolbar)).setOnClickListener(new ToolbarClickListener(this));
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = true;
    // Home goes back and reports handled with true; any other item is left to the superclass.
    switch (paramMenuItem.getItemId())
    {
        case android.R.id.home:
      onBackPressed();
      break;
    default: 
      bool = super.onOptionsItemSelected(paramMenuItem);
    }
    return bool;
  }
  
  protected void onStart()
  {
    super.onStart();
    Analytics.trackEvent("AdBlockAdvanceSettings", "Entering_AdvanceSettings");
    try
    {
      // setChecked calls the listener attached in onCreate when the value changes, so a refresh
      // here also writes that value back to AppService. Each switch has its own try, so a failure
      // on one still lets the other refresh.
      this.notificationSwitch.setChecked(AppService.getInstance().isNotificationEnabled());
    }
    catch (Exception localException2)
    {
      if (Logger.isLoggable()) {
        LOG.error("Can't set mEnableNotificationSwitch", localException2);
      }
    }
    try
    {
      this.privacySwitch.setChecked(AppService.getInstance().isPrivacyProtectEnabled());
    }
    catch (Exception localException1)
    {
      if (Logger.isLoggable()) {
        LOG.error("Can't set updatePrivacyProtectState", localException1);
      }
    }
  }
  
  protected void onStop()
  {
    super.onStop();
    Analytics.trackEvent("AdBlockAdvanceSettings", "Exiting_AdvanceSettings");
  }

  /** Opens the per-app ad blocking. */
  static final class SettingsBlockClickListener implements View.OnClickListener
  {
    private final AdBlockSettings activity;

    SettingsBlockClickListener(AdBlockSettings activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      this.activity.startActivity(new Intent(this.activity, AppADStatsActivity.class));
    }
  }

  static final class AdditionalFiltersClickListener implements View.OnClickListener
  {
    private final AdBlockSettings activity;

    AdditionalFiltersClickListener(AdBlockSettings activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      this.activity.startActivity(new Intent(this.activity, AdBlockAdditionalFilters.class));
    }
  }

  static final class ToolbarClickListener implements View.OnClickListener
  {
    private final AdBlockSettings activity;

    ToolbarClickListener(AdBlockSettings activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      onToolbarTapped(this.activity);
    }
  }

  static final class NotificationCheckedListener implements CompoundButton.OnCheckedChangeListener
  {
    NotificationCheckedListener(AdBlockSettings activity) {}

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      // Passes the new state straight to AppService; nothing here catches an exception.
      AppService.getInstance().setNotificationEnabled(isChecked);
    }
  }

  static final class PrivacyCheckedListener implements CompoundButton.OnCheckedChangeListener
  {
    PrivacyCheckedListener(AdBlockSettings activity) {}

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      try
      {
        // A failure is only logged; the switch keeps its new checked state.
        AppService.getInstance().setPrivacyProtectEnabled(isChecked);
      }
      catch (Exception e)
      {
        LOG.error("Can't set privacy protection", e);
      }
    }
  }

  static final class VpnStartupCheckedListener implements CompoundButton.OnCheckedChangeListener
  {
    private final AdBlockSettings activity;

    VpnStartupCheckedListener(AdBlockSettings activity)
    {
      this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      // Writes through VpnUtils, the same store onCreate reads this switch's initial state from.
      VpnUtils.setVpnStartupEnabled(this.activity.getApplicationContext(), isChecked);
    }
  }

  static final class BlockRemindCheckedListener implements CompoundButton.OnCheckedChangeListener
  {
    private final AdBlockSettings activity;

    BlockRemindCheckedListener(AdBlockSettings activity)
    {
      this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
      // Writes through VpnUtils, the same store onCreate reads this switch's initial state from.
      VpnUtils.setBlockRemindEnabled(this.activity.getApplicationContext(), isChecked);
    }
  }
}
