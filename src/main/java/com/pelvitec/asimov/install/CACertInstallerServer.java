package com.pelvitec.asimov.install;

import com.pelvitec.asimov.ocengine.util.OCEngineAlarmManagerReceiver;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.client.core.alarm.Z7Alarm;
import com.pelvitec.client.core.alarm.Z7AlarmImpl;
import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;
import com.pelvitec.client.core.alarm.Z7AlarmType;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Serves the root CA certificate over HTTP on the device's loopback address, for browsers with
 * their own certificate store (Firefox) to install it from. The server stops after a while.
 */
public class CACertInstallerServer {
	private static final Logger logger = Logger.getLogger(CACertInstallerServer.class);

	private static final long SERVER_LIFETIME_MS = TimeUnit.MINUTES.toMillis(10);

	private static final CACertInstallerServer instance = new CACertInstallerServer();

	private ServerSocket serverSocket = null;
	private Z7Alarm stopAlarm = null;

	public static CACertInstallerServer getInstance() {
		return instance;
	}

	/**
	 * Starts the server (or keeps the running one) and returns the URL of the certificate, or
	 * null when it can't be served.
	 */
	public synchronized String startCaInstallerServer() {
		try {
			CACertInstaller.getInstance().install(Z7Shared.context);
			if (serverSocket == null || serverSocket.isClosed()) {
				final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
				serverSocket = socket;
				Thread acceptor = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "CACertInstallerServer");
				acceptor.setDaemon(true);
				acceptor.start();
			}
			scheduleStop();
			return "http://localhost:" + serverSocket.getLocalPort() + "/" + new File(CACertInstaller.getCertificateFilePath()).getName();
		} catch (Exception e) {
			logger.error("Can't start the CA installer server", e);
			return null;
		}
	}

	public synchronized void stop() {
		if (serverSocket != null) {
			IOUtils.safeClose(serverSocket);
			serverSocket = null;
		}
	}

	private void scheduleStop() {
		if (stopAlarm != null) {
			Z7AlarmManagerImpl.getInstance().cancel(stopAlarm);
		}
		stopAlarm = new Z7AlarmImpl.Builder(Z7AlarmType.CA_INSTALLER_SERVER, new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}).triggerTime(System.currentTimeMillis() + SERVER_LIFETIME_MS).build();
		Z7AlarmManagerImpl.getInstance().schedule(stopAlarm, OCEngineAlarmManagerReceiver.class);
	}

	/** Answers every request with the certificate until the socket is closed. */
	private static void serve(ServerSocket socket) {
		while (!socket.isClosed()) {
			Socket client = null;
			try {
				client = socket.accept();
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
				// the request line and headers end with an empty line
				String line;
				while ((line = request.readLine()) != null && !line.isEmpty()) {
					logger.debug("CA installer request: " + line);
				}
				File certFile = new File(CACertInstaller.getCertificateFilePath());
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/x-x509-ca-cert\r\nContent-Length: "
						+ certFile.length() + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
				FileInputStream cert = new FileInputStream(certFile);
				try {
					IOUtils.transfer(cert, out, new byte[8192]);
				} finally {
					IOUtils.safeClose(cert);
				}
				out.flush();
			} catch (Exception e) {
				if (!socket.isClosed()) {
					logger.warn("CA installer server request failed", e);
				}
			} finally {
				IOUtils.safeClose(client);
			}
		}
	}
}
