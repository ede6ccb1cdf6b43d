/*
 * Tries to switch the VPN on when this activity is opened and closes the activity as soon as there
 * is an outcome. onCreate either finishes at once, if the VPN is already enabled, or registers a
 * VPNStatusReceiver and asks VPNHelper to enable the VPN. The activity then finishes when one of
 * two things happens: the receiver reports the VPN as enabled, or a result returns through
 * onActivityResult. A reason code from the receiver may be shown to the user as a toast.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;

public class PrepareVPNFromNotification extends Activity implements VPNStatusReceiver.Callback {
    protected String mClassname;

    private static final Logger LOGGER = Logger.getLogger(PrepareVPNFromNotification.class);

    private VPNHelper vpnHelper;
    private VPNStatusReceiver vpnStatusReceiver;

    public void startUpVPNService() {
        LOGGER.debug("startUpVPNService.");
        vpnHelper.enable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassname = getClass().getSimpleName();

        vpnHelper = new VPNHelper(this);
        // If the VPN is already up, the activity closes at once and no receiver is created, so
        // vpnStatusReceiver stays null for onDestroy.
        if(Utils.isVPNEnabled()){
            LOGGER.debug("PrepareVPNFromNotification oncreate.");
            finish();
        } else {
            // The receiver is registered before enable() is called, so a status change caused by
            // enabling is not missed.
            vpnStatusReceiver = new VPNStatusReceiver(this);
            vpnStatusReceiver.register(getApplicationContext());
            startUpVPNService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOGGER.debug("onResume, isVPNEnabled:" + Utils.isVPNEnabled());
    }

    @Override
    protected void onDestroy() {
        LOGGER.info("onDestroy " + this);
        super.onDestroy();
        // The null check covers the early-finish path, where no receiver was registered.
        if (vpnStatusReceiver != null) {
            vpnStatusReceiver.unregister(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result is passed to the helper first, and the activity then closes whatever the
        // outcome.
        vpnHelper.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onVPNEnabled() {
        finish();
    }

    @Override
    public void onVPNDisabled(int vpnDisabledReason) {
        LOGGER.debug("Not enable reason: " + vpnDisabledReason);
        // Codes 0, 1 and 19 return silently; any other code is mapped to a text and shown.
        if (vpnDisabledReason == 0
                || vpnDisabledReason == 1
                || vpnDisabledReason == 19) {
            return;
        }

        String vpnDisabledReasonString = Constants.getVpnDisabledReasonString(getApplicationContext(), vpnDisabledReason);
        // An empty mapped string means there is nothing to show, so no toast appears.
        if (!vpnDisabledReasonString.isEmpty())
            Toast.makeText(this, vpnDisabledReasonString, Toast.LENGTH_LONG).show();
    }
}
