/*
 * Shows the app list fragment with the ALLAPPS list type, optionally for one domain passed through
 * launch. The domain names the screen, and its presence decides how the Up button leaves: finish
 * back to the caller, or navigate to the parent activity.
 */
package com.pelvitec.vpnui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.views.AppListType;
import com.pelvitec.vpnui.views.ManageAppsFragment;

public class ManageAppsScreen extends VPNBaseActivity {

    @SuppressWarnings("unused")
    private static final Logger LOG    = Logger.getLogger(ManageAppsScreen.class);

    private DomainSSLInfo       domainInfo;

    /**
     * The extra key must match the one onCreate reads; the value travels as a Parcelable.
     */
    public static void launch(Context caller, DomainSSLInfo domainInfo) {
    	Intent i = new Intent(caller, ManageAppsScreen.class);
    	i.putExtra("domainSSLInfo", domainInfo);
    	caller.startActivity(i);
    }

    public final DomainSSLInfo getDomainInfo() {
        return domainInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the screen is started without launch, and the default title then
        // stays.
        domainInfo = getIntent().getParcelableExtra("domainSSLInfo");
        if (domainInfo != null) {
            setTitle(domainInfo.domain);
        }

        setContentView(R.layout.activity_manage_apps);
        Fragment fragment = new ManageAppsFragment();
        Bundle args = new Bundle();
        args.putSerializable(getString(R.string.arg), AppListType.ALLAPPS);
        fragment.setArguments(args);

        // After recreation the framework restores the earlier fragment, so adding the new one
        // again would show two lists.
        if (savedInstanceState == null) {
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
            // Without a domain there is no caller to return to, so Up goes to the declared parent
            // instead.
            if (domainInfo == null) {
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
    protected void onResume() {
        super.onResume();
    }
}
