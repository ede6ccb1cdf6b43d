/*
 * Hosts a bottom navigation bar and shows one fragment at a time in a single container, picked
 * from the selected tab and from whether the VPN is enabled, with an action-bar switch that turns
 * the VPN on or off. Tab selection, back presses, VPN callbacks and hint intents all lead to
 * showFragmentForVpnState or selectFragment. Those set currentFragment and hand it to
 * commitFragment. selectedMenuId is the shared state: it is saved and restored across recreation
 * and chooses the tab fragment once the VPN is enabled. onResume also decides whether to show a
 * night-mode tip, which is recorded in preferences as shown.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.VPNHelper;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.dialogs.TipsDialog;
import com.pelvitec.vpnui.views.dialogs.TipsDialogBuilder;
import com.pelvitec.vpnui.views.fragments.AdBlockFragment;
import com.pelvitec.vpnui.views.fragments.FeatureDisabledFragment;
import com.pelvitec.vpnui.views.fragments.FirewallFragment;
import com.pelvitec.vpnui.views.fragments.HomeScreenFragment;
import com.pelvitec.vpnui.views.fragments.SnoozeFragment;

public class HomeScreenActivity extends VPNBaseActivity implements VPNStatusReceiver.Callback {
    
    /**
     * Bundle key for selectedMenuId; onCreate reads it back, falling back to the home item when
     * the key is absent.
     */
    public static final String ARG_SELECTED_FRAGMENT = "selectedFragment";
    
    public static final Logger LOG = Logger.getLogger(HomeScreenActivity.class);

    /**
     * Filled by ButterKnife.bind in onCreate through HomeScreenActivity_ViewBinding, so it is null
     * before that call.
     */
    @BindView(R.id.navigation)
    BottomNavigationView navigationView;
    /**
     * Action view of the vpn_switch menu item. It stays null until onCreateOptionsMenu runs, which
     * is why setSwitchChecked tests for null.
     */
    private SwitchCompat vpnSwitch;

    /**
     * Fragment last chosen by selectFragment or showVpnDisabledFragment; commitFragment puts it
     * into fragment_container.
     */
    Fragment currentFragment;
    /**
     * Tab the user picked. It is kept even while the VPN-disabled fragment covers the screen, so
     * enabling the VPN returns to that same tab.
     */
    private int selectedMenuId;
    /**
     * Set by any touch on the switch and cleared by the next checked change. Only a change that
     * follows a touch reaches vpnHelper, so setChecked calls made by setSwitchChecked never enable
     * or disable the VPN.
     */
    private boolean switchTouched;
    /**
     * Last built night-mode dialog, kept so onResume can test whether it is still showing and
     * close it.
     */
    private TipsDialog nightModeDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.debug("HomescreenPage onCreate: " + Utils.getIntentInfo(getIntent()));

        setContentView(R.layout.homescreen_layout);
        getToolbar(getString(com.pelvitec.util.R.string.app_name), false);
        ButterKnife.bind(this);

        com.pelvitec.vpnui.util.Utils.disableBottomNavigationAnimation(navigationView);

        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                LOG.finetrace("Item selected in bottom navigation bar: " + item.getTitle());
                selectedMenuId = item.getItemId();
                showFragmentForVpnState();
                return true;
            }
            
        });

        if(savedInstanceState != null){
            selectedMenuId = savedInstanceState.getInt(ARG_SELECTED_FRAGMENT,com.pelvitec.util.R.id.home);
        }
        else{
            selectedMenuId = com.pelvitec.util.R.id.home;
        }

        // Highlights the restored tab, then showFragmentForVpnState commits either that tab's
        // fragment or the VPN-disabled fragment.
        navigationView.setSelectedItemId(selectedMenuId);
        showFragmentForVpnState();

        // Only rejection does anything: the user's tap has already moved the switch to on, so it
        // must be moved back. The acceptance callback is left empty.
        vpnHelper.addListener(new VPNHelper.VPNHelperListener(){
            @Override
            public void onVPNPermissionAccepted() {

            }

            @Override
            public void onVPNPermissionRejected() {
                // slide the button to off position
                setSwitchChecked(false);
            }
        });

        Intent intent = getIntent();
        // The tile launches the activity with this extra; when the activity is already running,
        // onNewIntent handles the same extra.
        if (intent != null && intent.hasExtra("com.pelvitec.asimov.adclear.ACTION_START_VPN")) {
            startVpnFromTile();
        }
    }

    /**
     * Starts the VPN when the user requests it through the Tile
     */
    private void startVpnFromTile(){
        // Moves to the home tab and asks vpnHelper to enable. Any exception is only logged, so the
        // activity keeps running.
        try {
            LOG.debug("Requesting VPN Permissions from tile");
            navigationView.setSelectedItemId(com.pelvitec.util.R.id.home);
            vpnHelper.enable();
        } catch (Exception e) {
            LOG.error("Cannot start VPN from tile");
        }
    }

    private void showFragmentForVpnState() {
        // While the VPN is disabled, the disabled fragment with its reason replaces whatever tab
        // is selected. Otherwise a fresh fragment for selectedMenuId is built with a null
        // argument.
        if (!com.pelvitec.vpnui.util.Utils.isVPNEnabled()) {
            showVpnDisabledFragment(com.pelvitec.vpnui.util.Utils.getVPNDisabledReason());
        } else {
            selectFragment(selectedMenuId, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current tab so onCreate can restore it when the activity is recreated.
        outState.putInt(ARG_SELECTED_FRAGMENT, selectedMenuId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // showDialog starts true and four checks can each veto it: the dialog is already open, the
        // warning was flagged as shown, the night mode preference is not AUTO, or the resolved
        // is_night_mode value equals the stored initial setting. Example: mode AUTO, never shown,
        // initial setting false, resources now say night true, so the dialog shows.
        boolean showDialog = true;

        if (nightModeDialog != null && nightModeDialog.isShowing()){
            showDialog = false;
        }
        if (Z7Prefs.getNightModeWarningShown(getApplicationContext())){
            showDialog = false;
        }
        if (UIPreferenceProvider.getInstance().getNightMode() != AppCompatDelegate.MODE_NIGHT_AUTO){
            showDialog = false;
        }
        if (getResources().getBoolean(R.bool.is_night_mode) == Z7Prefs.getNightModeInitialSetting(getApplicationContext())) {
            showDialog = false;
        }

        if(showDialog){
            showNightModeWarning();
        }
        
        else if(nightModeDialog != null && nightModeDialog.isShowing()
                && (UIPreferenceProvider.getInstance().getNightMode() != AppCompatDelegate.MODE_NIGHT_AUTO
                || getResources().getBoolean(R.bool.is_night_mode) == Z7Prefs.getNightModeInitialSetting(getApplicationContext()))){
            // The night-mode conditions no longer hold, so a dialog still open from earlier is closed.
            nightModeDialog.dismiss();
        }

        // Re-syncs the switch with the VPN state on every resume; setSwitchChecked does nothing
        // before the menu exists.
        setSwitchChecked(com.pelvitec.vpnui.util.Utils.isVPNEnabled());

    }

    private void showNightModeWarning(){

        // The flag is written before the dialog is built, so later onResume calls skip the dialog
        // even if the user never presses a button.
        Z7Prefs.setNightModeWarningShown(getApplicationContext(), true);
        nightModeDialog = new TipsDialogBuilder(this, getString(R.string.night_mode_about), "nightModeWarning")
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_brightness_6_black_24dp))
                .setNegativeButton(getString(android.R.string.ok))
                .setPositiveButton(getString(R.string.action_settings))
                .build();
        // The OK button only closes the dialog. Both buttons log their choice under the dialog's
        // tag.
        nightModeDialog.setOnNegativeButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightModeDialog.dismiss();
                AnalyticsLogger.logContentSelected(nightModeDialog.getTag(), "onNegativeBtn");
            }
        });

        nightModeDialog.setOnPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightModeDialog.dismiss();
                AnalyticsLogger.logContentSelected(nightModeDialog.getTag(), "onPositiveBtn");
                // The extras ask SettingsActivity for the MoreFragment screen loaded with the
                // pref_night_mode preference XML.
                Intent intent = new Intent(v.getContext(), SettingsActivity.class);
                intent.putExtra("FRAGMENT_EXTRA", "MoreFragment");
                intent.putExtra("layoutExtra", R.xml.pref_night_mode);
                startActivity(intent);
            }
        });
        nightModeDialog.show();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // A hint takes precedence; the tile extra is checked only when the intent has no
            // ARG_HINT.
            if (intent.hasExtra("ARG_HINT")) {
                LOG.debug("onNewIntent arg_selected_fragment: " + intent.getStringExtra("ARG_HINT"));
                showTipFragment(intent.getStringExtra("ARG_HINT"));
            } else if (intent.hasExtra("com.pelvitec.asimov.adclear.ACTION_START_VPN")) {
                startVpnFromTile();
            }
        }
    }

    protected void selectFragment(int itemId, String arg) {
        // Each known item id gets a new fragment instance, and only the non-home tabs receive arg.
        // An unknown id returns before commitFragment, so the fragment on screen stays.
        switch (itemId) {
            case com.pelvitec.util.R.id.home:
                currentFragment = HomeScreenFragment.newInstance();
                break;
            case R.id.firewall:
                currentFragment = FirewallFragment.newInstance(arg);
                break;
            case R.id.adblocker:
                currentFragment = AdBlockFragment.newInstance(arg);
                break;
            case R.id.snooze:
                currentFragment = SnoozeFragment.newInstance(arg);
                break;
            default:
                return;
        }

        commitFragment(true);
    }

    public void showTipFragment(String arg_selected_fragment) {
        // Maps a hint tag to the tab that owns it. An unmatched tag leaves selectedMenuId as it
        // was, so the current tab is rebuilt with the tag as its argument.
        switch(arg_selected_fragment){
            case "adblockTag":
            case "httpsFitleringTag":
            case "adblockSetupCorrectlyTag":
                selectedMenuId = R.id.adblocker;
                break;
            case "firewallHintDialog":
            case "firewallEnabledTipTag":
                selectedMenuId = R.id.firewall;
                break;
            case "snoozeTag":
            case "snoozeEnabledTipTag":
                selectedMenuId = R.id.snooze;
        }
        // Checks the matching menu item directly, then passes the hint tag as the new fragment's
        // argument.
        navigationView.getMenu().findItem(selectedMenuId).setChecked(true);
        selectFragment(selectedMenuId, arg_selected_fragment);
    }

    private void commitFragment(boolean allowStateLoss){
        // Returns early only when the activity is finishing and there is no fragment; in every
        // other case the container's content is replaced using a fade in and fade out.
        if(isFinishing() && currentFragment == null){
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
        transaction.replace(R.id.fragment_container,currentFragment, currentFragment.getTag());

        // Every caller shown passes true. commitAllowingStateLoss avoids the IllegalStateException
        // a plain commit throws after onSaveInstanceState, for example when a VPN callback arrives
        // while the activity is stopped.
        if(allowStateLoss) {
            transaction.commitAllowingStateLoss();
        }else{
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homescreen_action_bar_menu,menu);

        final MenuItem enableVPNMenuItem = menu.findItem(R.id.vpn_switch);
        vpnSwitch = (SwitchCompat) enableVPNMenuItem.getActionView();
        // The initial state is set before either listener is attached, so this setChecked cannot
        // trigger vpnHelper.
        setSwitchChecked(com.pelvitec.vpnui.util.Utils.isVPNEnabled());

        vpnSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchTouched = true;
                // Returning false lets the switch handle the touch itself and toggle; the listener
                // only records that a touch happened.
                return false; // keeps listening for other events
            }
        });

        vpnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: the user taps the switch while it is on, switchTouched becomes true,
                // isChecked arrives false, and vpnHelper.disable runs once, with the flag cleared
                // for the next change.
                if (switchTouched) {
                    switchTouched = false;

                    if (isChecked) {
                        vpnHelper.enable();
                    } else {
                        vpnHelper.disable();
                    }
                }
            }
        });
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // The Up button calls the base back behaviour directly, skipping this class's
            // tab-reset override. The result always comes from the superclass.
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a message prompting user to start the VPN or provide reason for VPN
     * being disabled
     *
     * @param resString The reason the VPN is disabled
     */
    private void showVpnDisabledFragment(int resString) {
        // The button on the disabled screen asks vpnHelper to enable. selectedMenuId is not
        // touched, so the chosen tab comes back once the VPN is up.
        currentFragment = FeatureDisabledFragment.getVPNDisabledFragment(resString, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpnHelper.enable();
            }
        });
        commitFragment(true);
    }

    @Override
    public void onVPNEnabled() {
        // After setting the switch on, showFragmentForVpnState is called again to swap the
        // disabled screen for the selected tab.
        super.onVPNEnabled();
        setSwitchChecked(true);
        showFragmentForVpnState();
    }

    private void setSwitchChecked(boolean checked) {
        // Calls setChecked only when the value differs. Because switchTouched is false at that
        // point, the change listener does not call vpnHelper.
        if (vpnSwitch != null && vpnSwitch.isChecked() != checked) {
            vpnSwitch.setChecked(checked);
        }
    }

    @Override
    public void onVPNDisabled(int reason) {
        // reason is passed on as the string resource that the disabled fragment shows.
        super.onVPNDisabled(reason);
        setSwitchChecked(false);
        showVpnDisabledFragment(reason);
    }

    @Override
    public void onBackPressed() {
        // The first menu item acts as the root tab. Example: on the snooze tab, back moves to the
        // first tab; pressed again there, it falls through to the default back behaviour.
        MenuItem item = navigationView.getMenu().getItem(0);
        if( selectedMenuId != item.getItemId()){
            selectedMenuId = item.getItemId();
            navigationView.setSelectedItemId(selectedMenuId);
            showFragmentForVpnState();
        }
        else {
            super.onBackPressed();
        }
    }
}
