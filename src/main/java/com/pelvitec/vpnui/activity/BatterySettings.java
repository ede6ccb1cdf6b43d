/*
 * Preference screen for battery settings. It loads its entries from an XML resource into a
 * fragment and passes changed values on to the service. While the activity is resumed it listens
 * to the preference manager's shared preferences, and onSharedPreferenceChanged compares the
 * changed key with four resource strings. For the privacy, block-all-cookies and notification
 * keys, the value is read back from the default shared preferences and applied to AppService only
 * when the service reports ready; any failure is logged. The reboot-connect key is applied through
 * VpnUtils whether or not the service is ready, and is recorded as an analytics event. Up finishes
 * the screen.
 */
package com.pelvitec.vpnui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.util.VpnUtils;
import com.umeng.analytics.MobclickAgent;

public class BatterySettings
  extends PreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  static final Logger LOG = Logger.getLogger(BatterySettings.class);
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Puts a new settings fragment into the container with this id, replacing whatever it held.
    getFragmentManager().beginTransaction().replace(16908290, new BatterySettingsFragment(this, this)).commit();
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
	    boolean retValue =false;
	    switch(paramMenuItem.getItemId()){
	        case android.R.id.home:
	            finish();
	            retValue =true;
	            break;
	            
	        default:
	            retValue = super.onOptionsItemSelected(paramMenuItem);	            
	    }
	    return retValue;	    
	}
  
  public void onPause()
  {
    // The listener is removed before super here and added after super in onResume, so changes are
    // handled only while the screen is in the foreground.
    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
    MobclickAgent.onPause(this);
  }
  
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }
  
  public void onSharedPreferenceChanged(android.content.SharedPreferences paramSharedPreferences, String paramString)
  {
    // Keys are compared with resource strings; a key that matches none of the four is ignored.
    if (paramString.equals(getApplicationContext().getString(R.string.oc_privacy_setting)))
    {
      try
      {
        // When the service is not ready the change is not applied: the preference keeps its new
        // value, AppService is not told, and nothing here tries again later.
        if (AppService.getInstance().isServiceReady())
        {
          Context localContext2 = getApplicationContext();
          String str2 = localContext2.getString(R.string.oc_privacy_setting);
          // The value is read again from the default preferences; a missing value counts as true.
          boolean mBoolean = PreferenceManager.getDefaultSharedPreferences(localContext2).getBoolean(str2, true);
          AppService localAppService = AppService.getInstance();
          LOG.info("Old Privacy setting " + localAppService.isPrivacyProtectEnabled() + " change it to " + mBoolean);
          if (mBoolean) {
            AppService.getInstance().setPrivacyProtectEnabled(true);
          } else {
            AppService.getInstance().setPrivacyProtectEnabled(false);
          }
        }
      }
      catch (Exception localException)
      {
        LOG.info("Failed to apply Privacy setting: " + localException);
      }
    }
    else if (paramString.equals(getApplicationContext().getString(R.string.oc_sb_blk_all_cookies_key)))
    {
      try
      {
        AppService localAppService = AppService.getInstance();
        // The inner try covers reading and applying the value, and the outer try covers getting
        // the service and checking it is ready; both only log.
        boolean mBoolean = localAppService.isServiceReady();
        if (mBoolean) {
          try
          {
            Context localContext1 = getApplicationContext();
            String str1 = localContext1.getString(R.string.oc_sb_blk_all_cookies_key);
            boolean blkAllCookie = PreferenceManager.getDefaultSharedPreferences(localContext1).getBoolean(str1, true);
            AppService localAppService2 = AppService.getInstance();
            LOG.info("Old BlockAllCookies setting " + localAppService2.isBlockAllCookiesEnabled() + " change it to " + blkAllCookie);
            if (blkAllCookie) {
              AppService.getInstance().setBlockAllCookiesEnabled(true);
            } else {
              AppService.getInstance().setBlockAllCookiesEnabled(false);
            }
          }
          catch (Exception localException2)
          {
            LOG.info("Failed to apply BlockAllCookies setting: " + localException2);
          }
        }
      }
      catch (Exception localException3)
      {
        LOG.info("Failed to apply BlockAllCookies setting: " + localException3);
      }
    }
    else if (paramString.equals(getApplicationContext().getString(R.string.key_oc_notification_setting)))
    {
      try
      {
        boolean mBoolean = AppService.getInstance().isServiceReady();
        if (mBoolean) {
          try
          {
          Context localContext2 = getApplicationContext();
          String str1 = localContext2.getString(R.string.key_oc_notification_setting);
          // mBoolean is reused: first it holds the ready check, then the preference value.
          mBoolean = PreferenceManager.getDefaultSharedPreferences(localContext2).getBoolean(str1, true);
          AppService localAppService = AppService.getInstance();
          LOG.info("Old OC Notification setting " + localAppService.isNotificationEnabled() + " change it to "+ mBoolean);
          if (mBoolean)
            AppService.getInstance().setNotificationEnabled(true);
          else
            AppService.getInstance().setNotificationEnabled(false);
          }
          catch (Exception localException)
          {
            LOG.info("Failed to apply OC Notification setting: " + localException);
          }
        }
      }
      catch (Exception localException1)
      {
        LOG.info("Failed to apply OC Notification setting: " + localException1);
      }
    }else if (paramString.equals(getApplicationContext().getString(R.string.key_oc_reboot_vpn_connect_setting)))
    {
         // Unlike the other keys, this one does not wait for AppService: it is stored through
         // VpnUtils at once, and a missing value counts as true.
         Context localContext1 = getApplicationContext();
         String str1 = localContext1.getString(R.string.key_oc_reboot_vpn_connect_setting);
         boolean flag = PreferenceManager.getDefaultSharedPreferences(localContext1).getBoolean(str1, true);
         VpnUtils.setVpnStartupEnabled(localContext1, flag);
         // Each change records one analytics event showing which way the setting moved.
         if(flag)
           Analytics.trackEvent("VPN", "VPN_AUTO_PVR_ENABLE");
         else
           Analytics.trackEvent("VPN", "VPN_AUTO_PVR_DISABLE");
    }
  }
  
  protected void onStart()
  {
    super.onStart();
    Analytics.trackEvent("Foreground", "Entering_Settings_Screen");
  }
  
  protected void onStop()
  {
    super.onStop();
    Analytics.trackEvent("Background", "Leaving_Settings_Screen");
  }

  /**
   * The screen's preferences, kept in the default shared preferences; the screen itself listens
   * to their changes, so the arguments it passes need no keeping.
   */
  public static class BatterySettingsFragment extends PreferenceFragment
  {
    /**
     * The public no-argument constructor lets the framework recreate the fragment, for example
     * after a configuration change.
     */
    public BatterySettingsFragment() {}

    BatterySettingsFragment(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // Entries come from pref_battery_settings; their keys are the ones the activity's listener
      // matches.
      addPreferencesFromResource(R.xml.pref_battery_settings);
    }
  }
}
