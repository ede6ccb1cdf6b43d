/*
 * Hosts a single AdRulesFragment for one app and passes on the package name and the ad and total
 * traffic counts it was started with. The fragment is created and added only on a first launch;
 * after a recreation the fragment manager restores it together with its arguments.
 */
package com.pelvitec.vpnui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.views.AdRulesFragment;
import com.umeng.analytics.MobclickAgent;

public class AdRulesActivity
  extends FragmentActivity
{
  private ActionBar actionBar;
  private String pkgName = null;
  private long adTraffic;
  private long totalTraffic;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    
    Intent intent = getIntent();
    this.pkgName = intent.getStringExtra("key_pkg_name");
    // Missing extras become a null package name and zero counts; the values are passed on
    // unchanged.
    adTraffic = intent.getLongExtra("AD_TRAFFIC", 0);
    totalTraffic = intent.getLongExtra("TOTAL_TRAFFIC", 0);
    
    actionBar = getActionBar();
    actionBar.setHomeButtonEnabled(false);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

    // Skipped when restoring from saved state, because the fragment manager adds the saved
    // fragment back itself and adding it here would make a second copy.
    if(savedInstanceState == null)
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment4 = fm.findFragmentByTag("AdRulesFragment");
        // The tag lookup reuses a fragment that already exists; only a new fragment is given
        // arguments.
        if (fragment4 == null) 
        {
            fragment4 = new AdRulesFragment();
            Bundle arguments = new Bundle();
            arguments.putString("key_pkg_name", pkgName);
            arguments.putLong("AD_TRAFFIC", adTraffic);
            arguments.putLong("TOTAL_TRAFFIC", totalTraffic);
            fragment4.setArguments(arguments);
        }
        // A fragment that exists but is hidden is shown, not added a second time.
        if (!fragment4.isAdded()) 
        {
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment4, "AdRulesFragment").commit();

        } else if (fragment4.isHidden()) 
        {
            fm.beginTransaction().show(fragment4).commit();
        }
    }
   
  }

  protected void onPause()
  {
    super.onPause();

    MobclickAgent.onPause(this);
  }

  protected void onResume()
  {
    super.onResume();

    MobclickAgent.onResume(this);
  }
}
