package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.proxy.ProxyDeviceAdminReceiver;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class InstallCertificateTest {

    /** Taps install; with no screen lock and no device admin, the app asks what to do. */
    private static DialogFragment tapInstall(final InstallCertificate screen) throws Exception {
        screen.findViewById(R.id.install_certificate).performClick();
        EngineProcess.await("the screen-lock question", () -> {
            OldScreens.idle();
            return screen.getSupportFragmentManager().findFragmentByTag("SCREEN_LOCK_MORE_DIALOG") != null;
        });
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SCREEN_LOCK_MORE_DIALOG");
    }

    private static void press(DialogInterface dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        OldScreens.idle();
    }

    private static Intent certificateInstall(InstallCertificate screen) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertArrayEquals(CACertInstaller.getInstance().getOCRootCert().getEncoded(), started.intent.getByteArrayExtra("CERT"));
        return started.intent;
    }

    @Test
    public void theEnginesCertificateIsInstalledAndRecorded() throws Exception {
        Application app = OldScreens.withServices();
        InstallCertificate screen = Robolectric.buildActivity(InstallCertificate.class).setup().get();
        Button install = (Button) screen.findViewById(R.id.install_certificate);
        assertEquals(app.getString(R.string.start_installation), install.getText().toString());

        // the user keeps the screen lock as it is: the system's installer gets the certificate
        press(tapInstall(screen).getDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent installer = certificateInstall(screen);

        shadowOf(screen).receiveResult(installer, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, install.getVisibility());
        assertTrue(Z7Prefs.isCertInstalled(app));
    }

    @Test
    public void theAppAsksForDeviceAdminToSetTheScreenLockThenInstalls() throws Exception {
        Application app = OldScreens.withServices();
        // the system screen that grants device admin
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "DeviceAdminAdd";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), settings);
        InstallCertificate screen = Robolectric.buildActivity(InstallCertificate.class).setup().get();

        // the user lets the app set the lock, and confirms
        press(tapInstall(screen).getDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog skip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_skip_screen_lock), shadowOf(skip).getTitle().toString());
        press(skip, DialogInterface.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult admin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        ComponentName receiver = new ComponentName(app, ProxyDeviceAdminReceiver.class);
        assertEquals(receiver, admin.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // granted; this Android no longer lets a device admin set the lock, so the app says so
        shadowOf((DevicePolicyManager) app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(receiver);
        shadowOf(screen).receiveResult(admin.intent, Activity.RESULT_OK, null);
        OldScreens.idle();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_admin_failed), shadowOf(failed).getTitle().toString());

        // and the install goes on, the system asking for the lock itself
        press(failed, DialogInterface.BUTTON_POSITIVE);
        certificateInstall(screen);
    }
}
