package com.pelvitec.proxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectTest {

    @Test
    public void probeTimesDnsAndHttpOfAHostOnThisMachine() throws Exception {
        VPNProxyServiceAPIManager manager = ProxyHost.bindProxy(ProxyHost.proxyProcess());
        final StringBuilder request = new StringBuilder();
        // a web server on this machine, on the port the probe uses
        try (final ServerSocket web = new ServerSocket(80, 1, InetAddress.getByName("localhost"))) {
            Thread server = new Thread(() -> {
                try (Socket client = web.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        request.append(line).append('\n');
                    }
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    request.append(e);
                }
            });
            server.start();

            String report = manager.detectConnection("localhost");
            server.join(10000);
            assertTrue(report, report.startsWith("dns duration: ") && report.contains("\ntcp duration : "));
            assertFalse(report, report.contains("-1 ms"));
            assertTrue(request.toString(), request.toString().startsWith("GET / HTTP/1.1\nHost: localhost:80\n"));
        }
    }
}
