package com.pelvitec.asimov.ocengine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvitec.logging.Logger;
import com.pelvitec.asimov.ocengine.util.OCEngineStateManager;
import com.pelvitec.vpnui.util.Utils;

/**
 * Forwards each non-null start intent to the OCEngineService action, adding "fakeservice" set to
 * true.
 */
public class FakeService extends Service{

    private static final Logger log = Logger.getLogger(FakeService.class);
    private final OCEngineStateManager restartStateStore = new OCEngineStateManager();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; this service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.isInfoEnabled()) log.info("[onCreate]");
        if (!Utils.isOCEngineServiceRunning(this)) {
            if (Logger.isDebugEnabled()) log.info("OCEngineService is not running.");
        }
    }

    @Override
    public void onDestroy() {
        if (Logger.isInfoEnabled()) log.info("[onDestroy]");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            if (Logger.isDebugEnabled()) log.debug("[onStartCommand] Intent: " + intent + ", extras: " + (intent.getExtras() == null ? "" : (Object)intent.getExtras().keySet()));
            // On boot, the VPN status and restart state are reset before the intent is forwarded.
            if(intent.hasExtra("boot_completed")){
                OCEngineSetting.saveLatestVpnStatus(2, 4);
                log.debug("Intent has extra boot_completed, reset oc.restarts.state");
                restartStateStore.exitFailoverState(OCEngineStateManager.OC_RESTART_REASON_FIRSTBOOT);
            }
            
            Intent serviceIntent = new Intent("com.pelvitec.asimov.ocengine.OCENGINESERVICE");
            // All extras are copied, including boot_completed.
            serviceIntent.putExtras(intent);
            serviceIntent.putExtra("fakeservice", true);
            serviceIntent.setPackage(getPackageName());
            startService(serviceIntent);
        }
        else{
            if (Logger.isWarnEnabled()) log.warn("Intent is null");
        }            
        // After a kill the service may be restarted with a null intent, which is only logged.
        return START_STICKY;
    }
}
