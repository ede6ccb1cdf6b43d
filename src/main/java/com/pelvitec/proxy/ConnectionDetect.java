/*
 * Measures how long it takes to reach a host. It first times a DNS lookup, then a TCP connect plus
 * a plain HTTP GET on port 80. When the VPN service reports status 1, it runs the same TCP test
 * again on a socket protected from the VPN. Results are joined into a text report in milliseconds,
 * with -1 meaning the step failed. The DNS step stores the resolved address that the TCP step then
 * uses, so detect runs them in that order.
 */
package com.pelvitec.proxy;

import com.pelvitec.util.IOUtils;
import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

public class ConnectionDetect {

	private static final Logger logger = Logger.getLogger(ConnectionDetect.class);

	private VPNProxyService vpnService;
	private String host;
	private InetAddress resolvedAddress;

	public ConnectionDetect(VPNProxyService vpnService, String host) {
		this.vpnService = vpnService;
		this.host = host;
	}

	public String detect() {
		StringBuilder sb = new StringBuilder();

		int dnsTime = dnsDuration();
		sb.append("dns duration: ").append(dnsTime).append(" ms");

		// if dns resolve is ok
		if (dnsTime != -1) {
			int tcpTime = tcpConnectDuration(false);
			sb.append("\ntcp duration : ").append(tcpTime).append(" ms");
			if (vpnService.getVPNStatus() == 1) {
				tcpTime = tcpConnectDuration(true);
				sb.append("\ntcp duration--bypass vpn: ").append(tcpTime).append(" ms");
			}
		}

		return sb.toString();
	}

	private int dnsDuration() {
		int duration = -1; /* Initialized to unsuccess indicator (-1 ms) */
		if (Logger.isDebug()) logger.debug("dnsQueryDetect, host:" + host);

		try {
			long start = nowMillis();
			resolvedAddress = InetAddress.getByName(host);
			duration = (int) (nowMillis() - start);

		} catch (UnknownHostException e2) {
			if (Logger.isInfo()) logger.info("UnknownHostException in DNS request");
		} catch (Exception e2) {
			if (Logger.isInfo()) logger.info("other exception in DNS request");
		}

		if (Logger.isDebug()) logger.debug("finishe dnsQueryDetect, host:" + host + ",duration:" + duration);
		return duration;
	}

	private int tcpConnectDuration(boolean bypassVpn) {
		int duration = -1; /* Initialized to unsuccess indicator (-1 ms) */
		// resolvedAddress stays null until a lookup succeeds, so without it the result stays -1.
		if (resolvedAddress != null) {
			Socket socketChannel = null;

			try {
				socketChannel = SocketChannel.open().socket();
				if (bypassVpn) {
					// VpnService.protect keeps this socket's traffic out of the VPN. If protection
					// fails, the warning is logged but the test still runs on the unprotected
					// socket.
					boolean socketProtected = vpnService.protect(socketChannel);
					if (!socketProtected) {
						if (Logger.isWarn()) logger.warn("faile to protect socket");
					}
				}
				// The timer covers the connect, limited to 10 s, and the full request and response
				// read in sendRequest, where each read times out after 10 s. A timeout or any
				// other error leaves the result at -1.
				long start = nowMillis();
				socketChannel.connect(new InetSocketAddress(resolvedAddress, 80), 10000);
				socketChannel.setSoTimeout(10000);
				if (Logger.isTrace()) logger.trace("connected to " + host);

				sendRequest(socketChannel, host);

				duration = (int) (nowMillis() - start);

			} catch (SocketTimeoutException e3) {
				if (Logger.isInfo()) logger.info("Socket Timed Out exception when connect host:" + host);

			} catch (IOException e) {
				if (Logger.isInfo()) logger.info("IO Exception  when connect host:" + host);

			} catch (Exception e) {
				if (Logger.isInfo()) logger.info("Exception from SocketConnect Ping count  when connect host:" + host);

			} finally {
				if (socketChannel != null) {
					try {

						socketChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (Logger.isDebug()) logger.debug("finish tcpConnectDetect, host:" + host + ",duration:" + duration);
		return duration;
	}

	private static long nowMillis() {
		// nanoTime is monotonic, so wall-clock changes do not skew the durations; for example,
		// 2,500,000,000 ns becomes 2500 ms.
		return System.nanoTime() / 1000000;
	}

	private static void sendRequest(Socket socket, String host) throws IOException {
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		if (Logger.isTrace()) logger.trace("send request to server:" + host);

		// The PrintWriter flushes on each println. "Connection: Close" asks the server to end the
		// stream after its response, so the read loop below can stop at end of stream instead of
		// waiting for the read timeout.
		out.println("GET / HTTP/1.1");
		out.println("Host: " + host + ":80");
		out.println("Connection: Close");
		out.println("");

		String line;
		while ((line = in.readLine()) != null) {
			if (Logger.isFineTrace()) logger.finetrace(line);
		}

		IOUtils.safeClose(out);
		IOUtils.safeClose(in);
	}

}
