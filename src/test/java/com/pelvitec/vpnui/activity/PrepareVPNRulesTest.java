package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Who turned the VPN off decides the question: from the system bar "keep it off?" (so "No" turns
 * it back on); after a reboot, auto-restart off ends the screen at once, and "do not show again"
 * with "No" turns auto-restart off.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareVPNRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAnswerMeansWhatTheQuestionAsked() {
        Intent systemBar = new Intent("com.pelvitec.asimov.adclear.START_PREPARE");
        PrepareVPN keepOff = Robolectric.buildActivity(PrepareVPN.class, systemBar).setup().get();
        assertEquals(app.getString(R.string.disable_vpn_from_system_bar_dialog_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        assertTrue(keepOff.isFinishing());
        assertNull("nothing asked of the user", shadowOf(keepOff).getNextStartedActivityForResult());

        PrepareVPN turnOn = Robolectric.buildActivity(PrepareVPN.class, systemBar).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(0);
        assertNotNull("Android asks for VPN consent", shadowOf(turnOn).getNextStartedActivityForResult());

        UIPreferenceProvider.getInstance().setVPNAutoRestartEnabled(false);
        PrepareVPNAfterReboot notWanted = Robolectric.buildActivity(PrepareVPNAfterReboot.class).setup().get();
        assertTrue(notWanted.isFinishing());

        UIPreferenceProvider.getInstance().setVPNAutoRestartEnabled(true);
        Robolectric.buildActivity(PrepareVPNAfterReboot.class).setup();
        AlertDialog reboot = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) reboot.findViewById(R.id.checkbox)).setChecked(true);
        reboot.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(0);
        assertFalse(Z7Prefs.isShowRebootVPNConnectDialog(app));
        assertFalse(UIPreferenceProvider.getInstance().getVPNAutoRestartEnabled());
    }
}
