package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.FakeService;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.util.Constants;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class EnableVpnScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void vpnStatus(int status) {
        app.sendBroadcast(new Intent(Constants.INTENT_VPN_EVENT.ACTION_NOTIFY_VPN_STATUS)
                .putExtra(Constants.INTENT_VPN_EVENT.EXTRA_VPN_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enableVpnAsksForTheVpnAndGoesHomeOnceItRuns() {
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        AdBlockEnableVPN screen = Robolectric.buildActivity(AdBlockEnableVPN.class).setup().get();
        View okay = screen.findViewById(R.id.okayButton);
        View starting = screen.findViewById(R.id.startingVpn);
        assertEquals(View.GONE, starting.getVisibility());

        okay.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(consent, asked.intent);
        assertEquals(View.VISIBLE, starting.getVisibility());
        assertEquals(View.GONE, okay.getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        vpnStatus(1);
        assertFalse(progress.isShowing());
        assertEquals(AdBlockHomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVpnThatStopsBringsTheButtonBack() {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        AdBlockEnableVPN screen = Robolectric.buildActivity(AdBlockEnableVPN.class).setup().get();
        screen.findViewById(R.id.okayButton).performClick();

        vpnStatus(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.okayButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.startingVpn).getVisibility());
        assertEquals("consent", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void enableVpnLinksOpenThePolicyAndTheTerms() {
        AdBlockEnableVPN screen = Robolectric.buildActivity(AdBlockEnableVPN.class).setup().get();

        screen.findViewById(R.id.PrivacyPolicy).performClick();
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("http://www.vendor.example/privacy/"), policy.getData());

        screen.findViewById(R.id.TermsPolicy).performClick();
        assertEquals(Uri.parse("http://www.vendor.example/terms/"), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void installVpnStartsTheEngineAndShowsTheStatus() {
        ShadowVpnService.setPrepareResult(null);
        InstallVPN screen = Robolectric.buildActivity(InstallVPN.class).setup().get();
        View button = screen.findViewById(R.id.enable_vpn_button);

        button.performClick();
        Intent engine;
        do {
            engine = shadowOf(app).getNextStartedService();
        } while (!"com.pelvitec.asimov.ocengine.FAKESERVICE".equals(engine.getAction()));
        assertEquals(app.getPackageName(), engine.getPackage());
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());

        // the VPN reports a status; it is not running, so the button comes back for another try
        vpnStatus(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(shadows = ShadowVpnBuilder.class)
    public void installVpnStartsTheEngineTurnsProtectionOnAndEndsOnceTheVpnRuns() throws Exception {
        AppHost.startBackEnd();
        ShadowVpnService.setPrepareResult(null);
        InstallVPN screen = Robolectric.buildActivity(InstallVPN.class).setup().get();

        screen.findViewById(R.id.enable_vpn_button).performClick();
        Intent engine;
        do {
            engine = shadowOf(app).getNextStartedService();
        } while (!"com.pelvitec.asimov.ocengine.FAKESERVICE".equals(engine.getAction()));
        assertEquals(FakeService.class.getName(), app.getPackageManager().resolveService(engine, 0).serviceInfo.name);
        EngineProcess.await("the VPN's status", () -> {
            AppHost.run(100);
            return screen.isFinishing();
        });
        assertEquals(1, ServiceAPIManager.getInstance().getLatestVPNStatus());
    }
}
