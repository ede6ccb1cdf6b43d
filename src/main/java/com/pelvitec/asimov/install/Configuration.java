/*
 * Resolves the absolute paths of the configuration, schema, key and list files that the installer
 * writes and that the rest of the code reads. Because isVPN returns true, every path getter takes
 * its first branch and builds the path under the home directory stored by createOCHomePath, which
 * is the app's files directory plus "openchannel". The fixed "/data/misc/openchannel" paths serve
 * only the other branch. createOCHomePath must run before any getter: until then ocHomePath is
 * null and the joined paths begin with "null/".
 */
package com.pelvitec.asimov.install;

import android.content.Context;

import com.pelvitec.util.FileSystemUtils;
import com.pelvitec.util.Logger;

import java.io.File;

public class Configuration {
	private static final Logger logger = Logger
			.getLogger(Configuration.class);

	public static final String DISPATCHER_SHORT_NAME = "Dispatchers config";
	public static final String DISPATCHERS_CFG = "dispatchers_default.cfg";

	public static final String DELTA_SCHEMA = "delta_schema.avsc";

	public static final String TC_PUB_KEY = "tc_pub_key.pem";
	public static final String TC_PUB_KEY_SHORT_NAME = "TC pub key";

	public static final String ADS_EASYLIST = "easylist.esy";
	public static final String EASYPRIVACY = "easyprivacy.esy";
	public static final String ADS_EASYLIST_FILE_SUFFIX = ".esy";
	public static final String ADS_EASYLIST_TEMP_FILE_SUFFIX = ".tmp";
	public static final String ADS_EASYLIST_SHORT_NAME = "Easylist text";
	public static final String ADS_EASYLIST_CONFIG = "easylist.cfg";
	public static final String ADS_PRIVACY_CONFIG = "privacylist.cfg";
	public static final String ADS_APP_LIST = "ads_app.cfg";
	public static final String ADS_PREFER_APP_LIST = "ads_predefined_prefer_app.cfg";
	public static final String ADS_FORBID_APP_LIST = "ads_predefined_forbid_app.cfg";
	
	public static final String CONFIG_INI = "config.ini";
	
	public static final String APR_PREDEFINED_APP_LIST = "apr_predefined_app.cfg";
	
	public static final String SSL_ADVPRT_RECOMMEND_APP_LIST = "ssl_ap_recommend_app.cfg";
	public static final String SSL_BYPASS_DOMAIN_LIST = "ssl_bypass_domain.cfg";
	public static final String SSL_FORBID_APP_LIST = "ssl_exception_app.cfg";

	/**
	 * Set only by createOCHomePath and shared by all static getters; while it is null, string
	 * concatenation turns it into the literal text "null", so the getters return a wrong path
	 * rather than throwing.
	 */
	private static String ocHomePath;
	
	/* fixed system paths, used when not running in VPN mode */
	private static final String defaultDispatchersCfgPath = "/data/misc/openchannel"
			+ File.separator + DISPATCHERS_CFG;
	/**
	 * Each default joins the fixed directory and one file name, e.g. "/data/misc/openchannel" +
	 * "/" + "delta_schema.avsc"; the getters return it only when isVPN is false.
	 */
	private static final String defaultDeltaSchemaPath = "/data/misc/openchannel"
			+ File.separator + DELTA_SCHEMA;
	private static final String defaultConfigIniPath = "/data/misc/openchannel"
			+ File.separator + CONFIG_INI;
	private static final String defaultTCPubKeyPath = "/data/misc/openchannel"
			+ File.separator + TC_PUB_KEY;
	private static final String defaultAdsEasylistPath = "/data/misc/openchannel"
			+ File.separator + ADS_EASYLIST;
	private static final String defaultAdsEasylistConfigPath = "/data/misc/openchannel"
			+ File.separator + ADS_EASYLIST_CONFIG;
	private static final String defaultAdsPrivacylistConfigPath = "/data/misc/openchannel"
			+ File.separator + ADS_PRIVACY_CONFIG;
	private static final String defaultAdsPreferAppListPath = "/data/misc/openchannel"
			+ File.separator + ADS_PREFER_APP_LIST;
	private static final String defaultAdsForbidAppListPath = "/data/misc/openchannel"
			+ File.separator + ADS_FORBID_APP_LIST;
	private static final String defaultSslAdvprtRecommendAppListPath = "/data/misc/openchannel"
			+ File.separator + SSL_ADVPRT_RECOMMEND_APP_LIST;
	private static final String defaultSslBypassDomainListPath = "/data/misc/openchannel"
			+ File.separator + SSL_BYPASS_DOMAIN_LIST;
	private static final String defaultAprAppListPath = "/data/misc/openchannel"
			+ File.separator + APR_PREDEFINED_APP_LIST;
	private static final String defaultSslForbidAppListPath = "/data/misc/openchannel"
			+ File.separator + SSL_FORBID_APP_LIST;

	/**
	 * Hard-wired to true, so each getter below resolves under ocHomePath;
	 * OCInstaller.installAssetFile also checks this value after every copy.
	 */
	public static  boolean isVPN() {
		return true;
	}
	
	/**
	 * Builds the path as getFilesDir() + "/openchannel", e.g. files dir "/data/user/0/app/files"
	 * gives "/data/user/0/app/files/openchannel". mkdir creates only that last level and its
	 * result is not checked; isNeedReinstall later reports a missing directory.
	 */
	public static void createOCHomePath(Context context) {
		ocHomePath = context.getFilesDir().getAbsolutePath() + File.separator
				+ "openchannel";
		File f = new File(ocHomePath);

		if (!f.exists())
			f.mkdir();
	}
	
	/**
	 * Returns the stored field, so it returns null if createOCHomePath has not run yet.
	 */
	public static String getOCHomePath() {
		if (isVPN()) {
			return ocHomePath;
		}
		else
			return "/data/misc/openchannel";
	}

	
	/**
	 * Getters of this form append one file name to the home path, e.g. home
	 * ".../files/openchannel" gives ".../files/openchannel/dispatchers_default.cfg".
	 */
	public static String getDispatchersCFGPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + DISPATCHERS_CFG;
		else
			return defaultDispatchersCfgPath;
	}
	
	public static String getConfigIniPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + CONFIG_INI;
		else
			return defaultConfigIniPath;
	}

	public static String getDeltaSchemaPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + DELTA_SCHEMA;
		else
			return defaultDeltaSchemaPath;
	}

	public static String getTCPubKeyPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + TC_PUB_KEY;
		else
			return defaultTCPubKeyPath;
	}

	/**
	 * Ads list files share the home directory itself rather than a subdirectory.
	 */
	public static String getAdsEasylistDir() {
		if (isVPN())
			return getOCHomePath();
		else
			return "/data/misc/openchannel";
	}

	/**
	 * Appends ".esy" to the bare name, so "easyprivacy" becomes "<home>/easyprivacy.esy".
	 */
	public static String getAdsEasylistFile(String fileName) {
		return getAdsEasylistDir() + File.separator + fileName
				+ ADS_EASYLIST_FILE_SUFFIX;
	}
	
	/**
	 * Adds ".tmp" after ".esy", so "easyprivacy" becomes "<home>/easyprivacy.esy.tmp", in the same
	 * directory as the final file.
	 */
	public static String getAdsEasylistTempFile(String fileName) {
		return getAdsEasylistDir() + File.separator + fileName
				+ ADS_EASYLIST_FILE_SUFFIX + ADS_EASYLIST_TEMP_FILE_SUFFIX;
	}

	public static String getAdsEasylistPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + ADS_EASYLIST;
		else
			return defaultAdsEasylistPath;
	}

	public static String getAdsPreferAppListPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + ADS_PREFER_APP_LIST;
		else
			return defaultAdsPreferAppListPath;
	}

	public static String getAdsForbidAppListPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + ADS_FORBID_APP_LIST;
		else
			return defaultAdsForbidAppListPath;
	}

	public static String getAprAppListPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + APR_PREDEFINED_APP_LIST;
		else
			return defaultAprAppListPath;
	}

	public static String getSslAdvprtRecommendAppListPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + SSL_ADVPRT_RECOMMEND_APP_LIST;
		else
			return defaultSslAdvprtRecommendAppListPath;
	}

	public static String getSslBypassDomainListPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + SSL_BYPASS_DOMAIN_LIST;
		else
			return defaultSslBypassDomainListPath;
	}

	public static String getSslForbidAppListPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + SSL_FORBID_APP_LIST;
		else
			return defaultSslForbidAppListPath;
	}

	public static String getAdsPrivacylistConfigPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + ADS_PRIVACY_CONFIG;
		else
			return defaultAdsPrivacylistConfigPath;
	}

	public static String getAdsEasylistConfigPath() {
		if (isVPN())
			return getOCHomePath() + File.separator + ADS_EASYLIST_CONFIG;
		else
			return defaultAdsEasylistConfigPath;
	}
	
	/**
	 * Answers true when the home directory is absent or FileSystemUtils.verifyWriteAccess rejects
	 * it, and false only when it exists and passes that check.
	 */
	public boolean isNeedReinstall(Context context) {
		File oc = new File(getOCHomePath());
		if (!oc.exists())
			return true;
		
		if (!FileSystemUtils.verifyWriteAccess(oc))
			return true;
		
		return false;
	}
	
	/**
	 * OCInstaller forwards this flag to FileSystemUtils.deleteFile when it removes an old
	 * dispatchers file; subclasses may override it.
	 */
	protected boolean shouldChangeContext() {
		return false;
	}
}
