package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.VPNHelper;

/**
 * Base of the screens that turn the VPN on and off: it owns a VPNHelper, hands it the VPN consent
 * result, and passes the proxy's VPN status broadcasts to onVPNEnabled / onVPNDisabled while the
 * screen is in front.
 */
public abstract class VPNBaseActivity extends BaseActivity implements VPNStatusReceiver.Callback {

    protected VPNHelper vpnHelper;
    private VPNStatusReceiver vpnStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vpnHelper = new VPNHelper(this);
        vpnStatusReceiver = new VPNStatusReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vpnStatusReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        vpnStatusReceiver.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        vpnHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVPNEnabled() {
        LOG.debug("onVPNEnabled");
    }

    @Override
    public void onVPNDisabled(int reason) {
        LOG.debug("onVPNDisabled, reason: " + reason);
    }

    /** Reports a connection issue through the bug reporter. */
    protected void reportConnectionIssue() {
        ReportingHelper.getInstance().reportIssueInstabug("Connection issue", this, null);
    }

    /** Opens the report-a-problem screen. */
    protected void reportProblem() {
        startActivity(new Intent(this, ReportIssueActivity.class));
    }

    /**
     * A snackbar whose action tells this screen, an {@link BaseActivity.OnSnackbarActionClickListener},
     * which message it came from.
     */
    public void showMessageWithAction(String message, String actionText, int length, final String tag) {
        showMessageWithAction(message, length, actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VPNBaseActivity.this instanceof OnSnackbarActionClickListener) {
                    ((OnSnackbarActionClickListener) VPNBaseActivity.this).onActionBtnClicked(tag);
                }
            }
        });
    }

    /** The China-flavour screen told how starting the VPN goes (AdBlockEnableVPN). */
    static VpnStateListener stateListener;

    /** Sets the layout's toolbar up as the action bar, with the title and an up arrow. */
    public void initToolbar(android.app.Activity activity, int titleRes) {
        getToolbar(activity.getString(titleRes), true);
    }

    /** The China-flavour tabs (ProtectFragment, DataManagerFragment) turn the VPN on. */
    public void reconnectVpn() {
        vpnHelper.enable();
    }

    /**
     * The China-flavour tabs tell the host when a load starts and ends; no screen of this
     * generation shows a progress for it.
     */
    public static void reset() {
    }

    public static void updateProgress() {
    }
}
