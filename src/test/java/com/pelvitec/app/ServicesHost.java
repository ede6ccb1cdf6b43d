package com.pelvitec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.proxy.ProxyEngine;
import com.pelvitec.proxy.VPNProxyService;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The host's part in the China-flavour screen tests that reach the engine through AppService:
 * what the :engine and :proxy processes set up, and Android creating the two services and handing
 * their binders to ServiceAPIManager.
 */
public final class ServicesHost {
    private ServicesHost() {
    }

    public static Application connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineProcess.init();
        ProxyEngine.getInstance().init(app);
        ShadowVpnService.setPrepareResult(null);
        bind(app, OCEngineService.class, OCEngineService.ACTION_SERVICE_BIND);
        bind(app, VPNProxyService.class, VPNProxyService.ACTION_SERVICE_BIND);
        ServiceAPIManager.getInstance(app).checkConnectionAsync(0);
        EngineProcess.await("the UI's connection to the engine and the proxy", () -> {
            idle();
            return ServiceAPIManager.getInstance().isConnected();
        });
        return app;
    }

    private static void bind(Application app, Class<? extends Service> service, String action) {
        Intent bind = new Intent(action, null, app, service);
        Service created = Robolectric.buildService(service, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, service),
                created.onBind(bind));
    }

    /** Runs what the loopers of the process have to do now. */
    public static void idle() {
        for (int round = 0; round < 4; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }
}
