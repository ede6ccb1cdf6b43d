package com.pelvitec.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.vpnui.app.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;

/** The host's part in the proxy tests: the :proxy process, the user's consent, time passing. */
final class ProxyHost {
    static final String ACTION_VPN_STATUS = "com.pelvitec.proxy.NOTIFY_VPN_STATUS";

    static Application proxyProcess() {
        // the :proxy process's Application set-up, by the Application's own code
        Application app = AppHost.proxyProcess();
        // the services the UI asked for as the app came up (ServiceAPIManager.startService) are
        // running by now; the tests look at the starts that follow
        shadowOf(app).clearStartedServices();
        // the user has allowed the app's VPN
        ShadowVpnService.setPrepareResult(null);
        return app;
    }

    /** binds the UI's client to VPNProxyService: Android creates the service and hands its binder over */
    static VPNProxyServiceAPIManager bindProxy(Application app) {
        Intent bind = new Intent(VPNProxyService.ACTION_SERVICE_BIND).setClass(app, VPNProxyService.class);
        VPNProxyService service = Robolectric.buildService(VPNProxyService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VPNProxyService.class), service.onBind(bind));
        VPNProxyServiceAPIManager manager = VPNProxyServiceAPIManager.getInstance(app);
        manager.checkConnectionAsync(0);
        run(100);
        return manager;
    }

    /** lets the time pass and runs what every looper of the process has to do by then */
    static void run(long millis) {
        AppHost.run(millis);
    }

    /** the next start of VPNProxyService asked of Android (binds to the engine left aside) */
    static Intent nextProxyStart() {
        return nextStart(VPNProxyService.class.getName());
    }

    /**
     * the next start or bind of the named service asked of Android; the UI's binds to the proxy
     * and the engine (ServiceAPIManager's connection checks) are left aside
     */
    static Intent nextStart(String serviceClass) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (!serviceClass.equals(intent.getComponent().getClassName())
                || VPNProxyService.ACTION_SERVICE_BIND.equals(intent.getAction())
                || OCEngineService.ACTION_SERVICE_BIND.equals(intent.getAction())));
        return intent;
    }

    /** the last VPN status the service broadcast: {status, reason} */
    static int[] lastStatus() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Intent intent = sent.get(i);
            if (ACTION_VPN_STATUS.equals(intent.getAction())) {
                return new int[] {intent.getIntExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 0),
                        intent.getIntExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", -1)};
            }
        }
        return null;
    }

    /** an app the user installs, recorded in the engine's app table as the engine does */
    static void installApp(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        TableAppPackage.getInstance().updateRec(packageName, true);
    }
}
