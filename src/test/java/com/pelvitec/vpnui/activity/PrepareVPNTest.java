package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The screens that turn the VPN back on: after a reboot (opened by the receivers of the proxy's
 * status broadcast), after another app took the VPN, and from a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class PrepareVPNTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpersTurnTheVpnBackOn() throws Exception {
        AppHost.startBackEnd();

        // after a reboot the VPN needs the user's consent again (status 2, reason 14)
        app.sendBroadcast(new Intent("com.pelvitec.proxy.NOTIFY_VPN_STATUS")
                .putExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 2).putExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", 14));
        AppHost.run(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrepareVPNAfterReboot.class.getName(), opened.getComponent().getClassName());
        PrepareVPNAfterReboot afterReboot = Robolectric.buildActivity(PrepareVPNAfterReboot.class, opened).setup().get();
        android.support.v7.app.AlertDialog reboot = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_reboot_content),
                ((TextView) reboot.findViewById(android.R.id.message)).getText().toString());
        reboot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        Intent consent = shadowOf(afterReboot).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(null);
        shadowOf(afterReboot).receiveResult(consent, Activity.RESULT_OK, null);
        AppHost.run(1000);
        assertVpn(1);
        assertTrue(afterReboot.isFinishing());

        // another app took the VPN over: asked again, the user turns it back on
        ServiceAPIManager.getInstance().disableOptimization();
        AppHost.run(1000);
        Intent prepare = new Intent("com.pelvitec.asimov.adclear.START_PREPARE")
                .putExtra("extra_vpn_disabled_by_third_party_app", true);
        PrepareVPN prepareVPN = Robolectric.buildActivity(PrepareVPN.class, prepare).setup().get();
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.disable_vpn_dialog_enable_again_title), shadowOf(again).getTitle().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertVpn(1);
        assertTrue(prepareVPN.isFinishing());

        // from a notification: no question asked
        ServiceAPIManager.getInstance().disableOptimization();
        AppHost.run(1000);
        PrepareVPNFromNotification fromNotification = Robolectric.buildActivity(PrepareVPNFromNotification.class).setup().get();
        AppHost.run(1000);
        assertVpn(1);
        assertTrue(fromNotification.isFinishing());
    }

    private static void assertVpn(int status) throws Exception {
        assertEquals(status, ServiceAPIManager.getInstance().getLatestVPNStatus());
    }
}
