/*
 * Shows the site list fragment, optionally for one app passed through launch. The app's label
 * titles the screen, and its presence decides whether Up finishes back to the caller or navigates
 * to the parent activity.
 */
package com.pelvitec.vpnui.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.helper.AppLabelHelper;
import com.pelvitec.vpnui.views.ManageSitesFragment;

public class ManageSitesScreen extends VPNBaseActivity  {

    @SuppressWarnings("unused")
    private static final Logger LOG = Logger.getLogger(ManageSitesScreen.class);

    private AppOptInfo			appOptInfo;

    /**
     * The extra key must match the one onCreate reads; the value travels as a Parcelable.
     */
    public static void launch(Context caller, AppOptInfo appOptInfo) {
    	Intent i = new Intent(caller, ManageSitesScreen.class);
    	i.putExtra("appOptInfo", appOptInfo);
    	caller.startActivity(i);
    }

    public final AppOptInfo getAppOptInfo() {
        return appOptInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the screen is started without launch, and the default title then
        // stays.
        appOptInfo = getIntent().getParcelableExtra("appOptInfo");
        if (appOptInfo != null) {
            setTitle(AppLabelHelper.getLabel(appOptInfo));
        }

        setContentView(R.layout.activity_manage_apps);
        // The fragment is only added on a fresh start; on recreation the framework restores the
        // earlier one, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            ManageSitesFragment fragment = new ManageSitesFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // With no app there is no caller to return to, so Up goes to the declared parent
            // activity.
            if (appOptInfo == null) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                finish();
            }            
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
