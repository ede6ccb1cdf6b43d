package com.pelvitec.proxy;

import android.content.pm.PackageManager;
import android.net.InetAddresses;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's side of VpnService.Builder, which Robolectric lacks: it records the interface the
 * app asks for, refuses packages that are not installed, and establishes a "tun" backed by a file.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** the configuration of the last interface established */
    public static ShadowVpnBuilder established;
    /** what the next establish() throws, once */
    public static RuntimeException failNext;

    @RealObject private VpnService.Builder real;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowedApps = new ArrayList<>();
    public ParcelFileDescriptor tun;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        // like the device, which takes numeric addresses only
        if (!InetAddresses.isNumericAddress(address)) {
            throw new IllegalArgumentException("Bad address");
        }
        dnsServers.add(address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowedApps.add(packageName);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (failNext != null) {
            RuntimeException e = failNext;
            failNext = null;
            throw e;
        }
        File file = File.createTempFile("tun", null);
        file.deleteOnExit();
        tun = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        established = this;
        return tun;
    }
}
