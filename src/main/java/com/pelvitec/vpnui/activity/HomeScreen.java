package com.pelvitec.vpnui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.protect.ProtectFragment;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.DataManagerFragment;

/**
 * The China flavour's home: the Protect and Data tabs. The tabs reach the screen through
 * {@link #instance} while it exists.
 */
public class HomeScreen extends VPNBaseActivity implements TabLayout.OnTabSelectedListener {

    public static HomeScreen instance;

    private final Fragment[] tabs = {new ProtectFragment(), new DataManagerFragment()};

    /** The certificate that lets the engine see HTTPS traffic is not installed yet. */
    public static boolean shouldPromptCertificate() {
        return !Z7Prefs.isCertInstalled(instance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.china_home_screen);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Protect"));
        tabLayout.addTab(tabLayout.newTab().setText("Data"));
        tabLayout.addOnTabSelectedListener(this);
        onTabSelected(tabLayout.getTabAt(0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, tabs[tab.getPosition()]).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
