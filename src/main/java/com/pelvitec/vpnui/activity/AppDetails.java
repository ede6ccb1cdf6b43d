package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.conf.BlockType;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AppManageViewModel;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.BaseApp;
import com.pelvitec.vpnui.util.CompleteApp;
import com.pelvitec.vpnui.util.Utils;

import org.parceler.ParcelWrapper;
import org.parceler.Parcels;

/**
 * One app: its block counts for the period picked in the tabs, and its ad-block, firewall and
 * snooze settings. The app comes under "APP", either Parceler-wrapped or as one of the app classes
 * (FirewallApp, DozeApp, IPv6BlockApp, AdBlockApp). The result hands it back in the same form (a
 * CompleteApp for the app classes), with the "position" and "adapter_position" it was given.
 */
public class AppDetails extends SettingsBaseActivity {

    CardView appCard;
    CardView appSettingCard;
    TextView adBlockCount;
    TextView firewallBlockCount;
    TextView trackerBlockCount;
    TextView malwareBlockCount;
    TextView snoozeBlockCount;
    TabLayout tabLayout;
    ImageView appIcon;
    TextView appName;
    TextView versionName;
    RelativeLayout adBlockSettingsLayout;
    RelativeLayout firewallSettingsLayout;
    RelativeLayout snoozeSettingsLayout;
    TextView advanced_detail;
    View advanced_info_view;

    private AppManageViewModel app;
    /** Whether "APP" came Parceler-wrapped, which decides the form of the result. */
    private boolean wrapped;
    private boolean restartVPN = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable extra = getIntent().getParcelableExtra("APP");
        if (extra instanceof ParcelWrapper) {
            wrapped = true;
            app = Parcels.unwrap(extra);
        } else if (extra instanceof BaseApp) {
            app = Utils.createAppModel(((BaseApp) extra).getPackageName(), ((BaseApp) extra).getTitle());
        }
        if (app == null) {
            LOG.error("No app given");
            finish();
            return;
        }
        setContentView(R.layout.activity_app_details);
        ButterKnife.bind(this);
        getToolbar(app.getTitle(), true);

        // "Allow always" from the firewall notification lifts the app's firewall block for good.
        if (getIntent().getBooleanExtra("PERMANENT_UNBLOCK", false)) {
            AppPackageProvider.getInstance().setAppBlocked(app.getPackageName(), 0, false);
            AppPackageProvider.getInstance().setAppBlocked(app.getPackageName(), 1, false);
            restartVPN = true;
        }

        appName.setText(app.getTitle());
        versionName.setText(app.getVersionCode(getPackageManager()));
        advanced_detail.setText(app.getPackageName());
        Glide.with(this).load(app.getPackageName()).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(appIcon);

        advanced_info_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppDetails.this, ManifestViewerActivity.class);
                intent.putExtra("appName", app.getTitle());
                intent.putExtra("packageName", app.getPackageName());
                startActivity(intent);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showBlockCounts(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screens opened from here change the state behind this screen's back.
        AppManageViewModel.updateBlockStatus(this, app);
        showSettings();
        showBlockCounts(tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (restartVPN && Utils.isVPNEnabled()) {
            LOG.debug("Restart vpn due to app status change");
            vpnHelper.restart();
            restartVPN = false;
        }
    }

    /** Tabs: today, last week, last month, all time. */
    private void showBlockCounts(int tab) {
        long now = Utils.getTimeNow();
        long start = tab == 0 ? Utils.getTimeLastDay() : tab == 1 ? Utils.getTimeLastWeek() : tab == 2 ? Utils.getTimeLastMonth() : 0L;
        AppPackageProvider provider = AppPackageProvider.getInstance();
        String packageName = app.getPackageName();
        adBlockCount.setText(String.valueOf(provider.getBlockCount(packageName, BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), start, now)));
        trackerBlockCount.setText(String.valueOf(provider.getBlockCount(packageName, BlockType.TYPE_EASYLIST_BLOCKED_TRACKER.getValue(), start, now)));
        malwareBlockCount.setText(String.valueOf(provider.getBlockCount(packageName, BlockType.TYPE_EASYLIST_BLOCKED_MALWARE.getValue(), start, now)));
        firewallBlockCount.setText(String.valueOf(provider.getBlockCount(packageName, BlockType.TYPE_PKTBLOCKED_FIREWALL.getValue(), start, now)));
        snoozeBlockCount.setText(String.valueOf(provider.getBlockCount(packageName, BlockType.TYPE_PKTBLOCKED_SNOOZE.getValue(), start, now)));
    }

    private void showSettings() {
        ((CompoundButton) findViewById(R.id.adblock_switch)).setChecked(app.getIsBlocked());
        adBlockSettingsLayout.setEnabled(!app.getIsBlockForbidden());
        ((CompoundButton) findViewById(R.id.firewall_switch)).setChecked(app.getIsFirewallWifiEnabled() || app.getIsFirewallMobileEnabled());
        ((CompoundButton) findViewById(R.id.doze_switch)).setChecked(app.getIsSnoozeEnabled());
        snoozeSettingsLayout.setEnabled(!app.getIsSnoozeBypased());
    }

    public void clickMethod(View view) {
        String packageName = app.getPackageName();
        switch (view.getId()) {
            case R.id.adBlockSetting:
                if (!app.getIsBlockForbidden()) {
                    try {
                        ServiceAPIManager.getInstance().setAppAdBlocked(packageName, !app.getIsBlocked());
                        app.setIsBlocked(!app.getIsBlocked());
                        restartVPN = true;
                    } catch (Exception e) {
                        LOG.error("Cannot set app blocked", e);
                    }
                }
                break;
            case R.id.snoozeSetting:
                if (!app.getIsSnoozeBypased()) {
                    AppPackageProvider.getInstance().setAppBlocked(packageName, 2, !app.getIsSnoozeEnabled());
                    app.setIsSnoozeEnabled(!app.getIsSnoozeEnabled());
                    restartVPN = true;
                }
                break;
            case R.id.firewallSetting:
                openSettings(SettingsActivity.FirewallSettingsFragment.FIREWALL_TAG);
                break;
            case R.id.moreSetting:
                openSettings(SettingsActivity.AppDetailsMoreFragment.APP_DETAILS_MORE_FRAGMENT_TAG);
                break;
        }
        showSettings();
    }

    private void openSettings(String fragment) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra(SettingsActivity.FRAGMENT_EXTRA, fragment);
        intent.putExtra("APP", Parcels.wrap(app));
        startActivity(intent);
    }

    @Override
    public void finish() {
        if (app != null) {
            Intent data = new Intent();
            if (wrapped) {
                data.putExtra("APP", Parcels.wrap(app));
            } else {
                CompleteApp completeApp = new CompleteApp(app.getPackageName(), app.getTitle());
                completeApp.setIPv6Blocked(AppPackageProvider.getInstance().getBlockedStatus(app.getPackageName(), 4));
                data.putExtra("APP", completeApp);
            }
            data.putExtra("adapter_position", getIntent().getIntExtra("adapter_position", -1));
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
