package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Looper;

import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OCEngineAdapterTest {

    private static AdditionalFilter filter(String content, boolean enabled) {
        AdditionalFilter f = new AdditionalFilter();
        f.setContent(content);
        f.setEnabled(enabled);
        return f;
    }

    private static boolean isActive(List<EasyListInfo> lists, String id) {
        for (EasyListInfo info : lists) {
            if (info.id.equals(id)) {
                return info.active == 1;
            }
        }
        throw new AssertionError("no list " + id);
    }

    @Test
    public void uiClientChangesEngineSettingsThroughTheBinder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        OCEngineService service = EngineProcess.startEngine();
        EngineProcess.installApp("com.example.browser", 10111);

        // Android hands the binder that onBind returns to the client's connection
        Intent bind = new Intent(OCEngineService.ACTION_SERVICE_BIND, null, app, OCEngineService.class);
        final IBinder engineBinder = service.onBind(bind);
        // the UI process holds no local object: its calls reach the engine as parcels
        IBinder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return engineBinder.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OCEngineService.class), binder);
        final OCEngineServiceAPIManager client = OCEngineServiceAPIManager.getInstance(app);
        client.checkConnectionAsync(0);
        EngineProcess.await("connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return client.isConnected();
            }
        });

        client.setAppAdBlocked("com.example.browser", true);
        assertEquals(Collections.singletonList("com.example.browser"), client.getAdBlockedApps());
        client.setAppAdBlocked("com.example.browser", false);
        assertTrue(client.getAdBlockedApps().isEmpty());

        client.saveAdditionalFilters(Arrays.asList(filter("||ads.example.com^", true), filter("||track.example.com^", false)));
        List<AdditionalFilter> filters = client.loadAdditionalFilters();
        assertEquals(2, filters.size());
        assertEquals("||ads.example.com^", filters.get(0).getContent());
        assertTrue(filters.get(0).isEnabled());
        assertEquals("||track.example.com^", filters.get(1).getContent());
        assertFalse(filters.get(1).isEnabled());

        client.saveWhiteListFilters(Collections.singletonList(filter("example.org", true)));
        assertEquals("example.org", client.loadWhiteListFilters().get(0).getContent());

        // the installed list config has the default list active and the DNS list not
        String dns = "6928edb0-88a9-11e7-9c09-000c29adf710";
        assertTrue(isActive(client.getEasyListInfo(), "easylist"));
        assertFalse(isActive(client.getEasyListInfo(), dns));
        client.setEasyListActive(Collections.singletonList(dns), Collections.singletonList("easylist"));
        assertTrue(isActive(client.getEasyListInfo(), dns));
        assertFalse(isActive(client.getEasyListInfo(), "easylist"));
        // the engine is told, and counts the DNS list as its one active filter list
        EngineProcess.await("engine notified", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return client.getActiveFiltersCount() == 1;
            }
        });

        client.resetSslEnabledApps(new ArrayList<String>(Arrays.asList("com.example.browser", "com.example.gone")));
        assertEquals(Collections.singletonList("com.example.browser"), client.getSslEnabledApps());

        // the root CA: the system installer gets it, and so does a browser from the local server
        assertFalse(client.isCACertInstalled());
        Intent install = client.installCA();
        byte[] cert = install.getByteArrayExtra("CERT");
        String url = client.startCAInstallerServer();
        assertTrue(url.startsWith("http://localhost:"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("application/x-x509-ca-cert", connection.getContentType());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            served.write(b);
        }
        in.close();
        assertArrayEquals(cert, served.toByteArray());

        client.setDomainSSLInfo("bank.example.com", DomainSSLInfo.OPT_DISABLED);
        DomainSSLInfo[] domains = client.getDomainSSLInfo();
        assertEquals(1, domains.length);
        assertEquals("bank.example.com", domains[0].domain);
        assertEquals(DomainSSLInfo.OPT_DISABLED, domains[0].sslFlag);
    }
}
