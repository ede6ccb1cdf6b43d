/*
 * Turns the VPN on and off from an activity and reports the user's permission decision to a single
 * listener. enable asks the system whether VPN consent is still needed. If it is, enable starts
 * the consent screen as request 0, and the host activity has to pass that result to
 * onActivityResult. If it is not, enable feeds an OK result for request 2 straight into
 * onActivityResult. An accepted result marks setup as complete and enables optimization through
 * the service API manager; a rejected one disables optimization. restart and
 * restartVPNAfterDnsChanged do nothing while the VPN is off.
 */
package com.pelvitec.vpnui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

public class VPNHelper {

    private Activity activity;
    private Context context;
    private Logger logger = Logger.getLogger(VPNHelper.class);
    private VPNHelperListener listener;
    private String tag = VPNHelper.class.getSimpleName();

    public interface VPNHelperListener {
        void onVPNPermissionAccepted();

        void onVPNPermissionRejected();
    }

    public VPNHelper(Activity activity) {
        this.activity = activity;
        // The application context is used to prepare the VPN and to save preferences. The activity
        // itself is needed only to start the consent screen.
        this.context = activity.getApplicationContext();
    }

    public void restart() {
        AnalyticsLogger.logContentSelected(tag, "restart_vpn");

        if (!Utils.isVPNEnabled()) return;
        try {
            ServiceAPIManager.getInstance().restartVPN();
        } catch (Exception e) {
            logger.error("restart VPN failed", e);
        }
    }

    public void restartVPNAfterDnsChanged() {
        AnalyticsLogger.logContentSelected(tag, "restartVPNAfterDnsChanged");

        if (!Utils.isVPNEnabled()) return;
        try {
            ServiceAPIManager.getInstance().restartVPNAfterDnsChanged();
        } catch (Exception e) {
            logger.error("restartVPNAfterDnsChanged failed", e);
        }
    }

    public void enable() {
        AnalyticsLogger.logContentSelected(tag, "enable_vpn");
        try {
            logger.debug("Calling enableSavings");
            // VpnService.prepare returns null when this app already has VPN consent, and otherwise
            // returns an intent for the system consent dialog.
            Intent intent = VpnService.prepare(this.context);
            if (intent != null) {
                logger.debug("VPN requested");
                this.activity.startActivityForResult(intent, 0);
            } else {
                // -1 is Activity.RESULT_OK, so this call goes through case 2 into
                // handlePermissionAccepted, which also records setup as complete.
                onActivityResult(2, -1, null);
                Z7Prefs.setSetupComplete(this.context);
            }
        } catch (Exception e) {
            logger.error("Failed to enable VPN", e);
        }
    }


    public void disable() {
        AnalyticsLogger.logContentSelected(tag, "disable_vpn");
        try {
            logger.debug("Calling disableOptimization");
            ServiceAPIManager.getInstance().disableOptimization();
        } catch (Exception e) {
            logger.error("Failed to stop vpn", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AnalyticsLogger.logContentSelected(tag, "onActivityResult, result: " + resultCode + ", data: " + com.pelvitec.util.Utils.getIntentInfo(data));

        logger.debug("onActivityResult in VPNBaseActivity: result ok:" + (resultCode == Activity.RESULT_OK));
        // Only request 0 reacts to a cancel, and any other result code for it does nothing.
        // Request 2 reacts only to OK, and request 1 only logs.
        switch (requestCode) {
            case 0: {
                logger.debug("onActivityResult case:" + requestCode);
                if (resultCode == Activity.RESULT_OK) {
                    handlePermissionAccepted();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    handlePermissionRejected();
                }
                break;
            }
            case 1: {
                logger.debug("onActivityResult case:" + requestCode);
                logger.debug("result is " + resultCode + " data is " + data);
                break;
            }
            case 2: {
                logger.debug("onActivityResult case:" + requestCode);
                if (resultCode == Activity.RESULT_OK) {
                    handlePermissionAccepted();
                }
                break;
            }

            default:
                logger.warn("onActivityResult case:" + requestCode);
                logger.warn("result is " + resultCode + " data is " + data);
        }
    }

    private void handlePermissionAccepted() {
        // The listener is told about the decision before optimization is enabled, so it is
        // notified even if enabling then throws.
        if (this.listener != null) {
            this.listener.onVPNPermissionAccepted();
        }
        AnalyticsLogger.logContentSelected(tag, "user_accepted_permission");
        try {
            Z7Prefs.setSetupComplete(this.context);
            ServiceAPIManager.getInstance().enableOptimization();
        } catch (Exception e) {
            logger.error("Failed to start engine intent.", e);
        }
    }

    private void handlePermissionRejected() {
        if (this.listener != null) {
            this.listener.onVPNPermissionRejected();
        }
        AnalyticsLogger.logContentSelected(tag, "user_rejected_permission");
        // A rejection also asks the service to disable optimization, using the same path as a
        // user-initiated disable.
        this.disable();
        logger.info("VPN permission rejected");
    }

    public void addListener(VPNHelperListener listener) {
        // Only one listener is held: a later call replaces the earlier one, and passing null
        // removes it.
        this.listener = listener;
    }
}
