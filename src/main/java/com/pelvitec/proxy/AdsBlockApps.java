/*
 * Reads the package names of apps selected for ad blocking from a semicolon-separated file in the
 * engine home directory, and supplies a fixed list of packages allowed to use the VPN in Doze
 * mode. A single shared instance is created when the class loads. Each load call re-reads the file
 * and returns a new list.
 */
package com.pelvitec.proxy;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdsBlockApps {
	private final static Logger logger = Logger.getLogger(AdsBlockApps.class);
	private static AdsBlockApps instance = new AdsBlockApps(); // singleton
	private final static String[] vpnAllowedAppsInDoze = { "com.google.android.youtube" };// allowed apps to use VPN in Doze mode

	private final static String configPath = Configuration.getOCHomePath() + File.separator + "ads_app.cfg";

	private AdsBlockApps() {
	}

	public static AdsBlockApps getInstance() {
		return instance;
	}

	public List<String> loadAllowedApps() {
		logger.debug("load user apps from " + configPath);
		List<String> apps = new ArrayList<String>();
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(configPath));
		} catch (FileNotFoundException e) {
			// such file may not exist
			logger.info("no user apps file found");
			return apps;
		}
		readAppsFile(reader, apps);
		return apps;
	}

	/**
	 * Each line has the form name;uid: pkg;10123 adds pkg, while pkg;0 is skipped, and lines with
	 * fewer than two fields are ignored. A non-numeric uid ends the whole read, so only names
	 * added before it are kept. The reader is closed in the finally block.
	 */
	private void readAppsFile(BufferedReader reader, List<String> res) {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] keyValueRecord = line.split(";");
				if (keyValueRecord.length >= 2) {
					int uid = Integer.parseInt(keyValueRecord[1]);
					if (uid != 0) {
						res.add(keyValueRecord[0]);
						logger.trace("loaded ad blocked app " + keyValueRecord[0] + " with uid " + keyValueRecord[1]);
					}
				}
			}

		} catch (NumberFormatException e) {
			logger.error("configure file format error ", e);
		} catch (IOException e) {
			logger.error("package load failed ", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("failed to close reader ", e);
				}
			}
		}
	}

	// get the allowed apps to use vpn in Doze mode
	public String[] getVpnAllowedAppInDoze() {
		return vpnAllowedAppsInDoze;
	}

}
