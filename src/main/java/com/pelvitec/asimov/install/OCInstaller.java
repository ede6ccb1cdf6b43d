/*
 * Copies files bundled as app assets into the home directory that Configuration resolves, and
 * adjusts the ads list settings stored there. Subclasses implement the abstract install, upgrade,
 * reinstall and directory steps and combine the protected install* helpers. Every copy goes
 * through installAssetFile, which opens the asset and hands it to extractStreamToFile, which
 * overwrites the destination. The home directory must already exist, because no helper creates
 * parent directories. Some helpers return true when their asset is absent, so an optional list
 * never fails an install; others return false on a missing asset.
 */
package com.pelvitec.asimov.install;

import android.content.Context;

import com.pelvitec.asimov.easylist.EasyListConfig;
import com.pelvitec.asimov.easylist.EasyListItem;
import com.pelvitec.asimov.easylist.EasyListUtil;
import com.pelvitec.util.FileSystemUtils;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public abstract class OCInstaller {
	/**
	 * Path source for every helper; the getters are static, so the instance only selects which
	 * overridable shouldChangeContext applies.
	 */
	protected Configuration mConfiguration;
	
	private static final Logger logger = Logger.getLogger(OCInstaller.class);
	public OCInstaller(Configuration config) {
		mConfiguration = config;
	}

	public abstract int doInstall(Context context, int installedVersionCode,
			int currentVersionCode);

	protected abstract boolean doUpgrade(Context context,
			int installedVersionCode);

	protected abstract boolean doReinstall(Context context);
	
	protected abstract boolean createOCDir();
	
	/**
	 * Removes any existing dispatchers file before copying, passing the logger and the
	 * shouldChangeContext flag to the delete; the result is that of the copy alone.
	 */
	protected boolean installDispatchersCfg(Context context) {
		if (FileSystemUtils.fileExist(mConfiguration.getDispatchersCFGPath())) {
			FileSystemUtils.deleteFile(mConfiguration.getDispatchersCFGPath(),
					logger, shouldChangeContext());
		}

		return installAssetFile(context, Configuration.DISPATCHERS_CFG,
				mConfiguration.getDispatchersCFGPath(),
				Configuration.DISPATCHER_SHORT_NAME);
	}

	/**
	 * Two-stage copy: config.ini first, then the data file that its "name" property names, written
	 * to <home>/<name>. It returns true only if both copies succeed. A missing config.ini or a
	 * missing data asset gives false.
	 */
	private boolean installConfigIni(Context context) {
		boolean ret = false;
		String infoDataName;

		if (assetExists(context, Configuration.CONFIG_INI)) {
			if (installAssetFile(context, Configuration.CONFIG_INI,
					mConfiguration.getConfigIniPath(), Configuration.CONFIG_INI)) {
				infoDataName = readConfigDataName(mConfiguration
						.getConfigIniPath());

				String configDataPath = mConfiguration.getOCHomePath()
						+ File.separator + infoDataName;
				if (assetExists(context, infoDataName)) {
					if (installAssetFile(context, infoDataName, configDataPath,
							infoDataName)) {
						ret = true;
					}
				} else {
					if (Logger.isDebug())
						logger.debug("asset config data not_exist");
				}
			}
		} else {
			if (Logger.isDebug())
				logger.debug("asset config.ini not_exist");
		}

		return ret;
	}

	/**
	 * Any load failure leaves the properties empty, so the method still returns a name; with no
	 * property or an empty one it falls back to "config.data", and it never returns null.
	 */
	private String readConfigDataName(String configPath) {
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(configPath);
			properties.load(inputStream);
		} catch (IOException e) {
			if (Logger.isError())
				logger.error("load config properties failed:" + e.getMessage());
		} finally {
			IOUtils.safeClose(inputStream);
		}

		String dataName = properties.getProperty("name");

		if (dataName == null || dataName.isEmpty())
			dataName = "config.data";

		return dataName;
	}

	/**
	 * A missing schema asset is logged at debug level and yields false.
	 */
	private boolean installDeltaSchema(Context context) {
		boolean ret = false;

		if (assetExists(context, Configuration.DELTA_SCHEMA)) {
			if (installAssetFile(context, Configuration.DELTA_SCHEMA,
					mConfiguration.getDeltaSchemaPath(),
					Configuration.DELTA_SCHEMA)) {
				ret = true;
			}
		} else {
			if (Logger.isDebug())
				logger.debug("asset config schema not_exist");
		}

		return ret;
	}

	/**
	 * The debug lines record whether the targets existed before they are overwritten. The schema
	 * is attempted only after config.ini and its data file succeed, so a failure there skips the
	 * schema entirely.
	 */
	protected boolean installConfiguration(Context context) {
		if (Logger.isDebug()) {
			logger.debug("Configuration file: "
					+ mConfiguration.getConfigIniPath()
					+ (FileSystemUtils.fileExist(mConfiguration
							.getConfigIniPath()) ? " exist" : " not_exist"));
			logger.debug("Configuration file: "
					+ mConfiguration.getDeltaSchemaPath()
					+ (FileSystemUtils.fileExist(mConfiguration
							.getDeltaSchemaPath()) ? " exist" : " not_exist"));
		}

		if (!installConfigIni(context))
			return false;

		return installDeltaSchema(context);
	}

	/**
	 * Has no assetExists pre-check: a missing asset makes open throw IOException inside
	 * installAssetFile, which then returns false.
	 */
	protected boolean installTCPubKey(Context context) {
		return installAssetFile(context, Configuration.TC_PUB_KEY,
				mConfiguration.getTCPubKeyPath(),
				Configuration.TC_PUB_KEY_SHORT_NAME);
	}

	/**
	 * The easyprivacy list is copied first; the easylist is attempted only if that succeeds, and
	 * false means either copy failed.
	 */
	protected boolean installAdsEasylist(Context context) {
		if (installAssetFile(context, Configuration.EASYPRIVACY, mConfiguration.getOCHomePath()
				+ File.separator + Configuration.EASYPRIVACY, Configuration.EASYPRIVACY)) {
			return installAssetFile(context, Configuration.ADS_EASYLIST,
					mConfiguration.getAdsEasylistPath(),
					Configuration.ADS_EASYLIST_SHORT_NAME);
		}
		return false;
	}

	/**
	 * An absent asset returns true so an optional list never fails the caller; only a failed copy
	 * of an existing asset returns false.
	 */
	protected boolean installAdsPreferAppList(Context context) {
		if (assetExists(context, Configuration.ADS_PREFER_APP_LIST)) {
			return installAssetFile(context, Configuration.ADS_PREFER_APP_LIST,
					mConfiguration.getAdsPreferAppListPath(),
					Configuration.ADS_PREFER_APP_LIST);
		}
		return true;
	}
	
	/**
	 * First marks the easylist entry with that fixed id as active and saves the config, whatever
	 * happens next. Then it appends the entry "DNS service;0" to ads_app.cfg. It returns false
	 * only when that file is missing or not a regular file. Read or write errors are printed and
	 * still give true.
	 */
	protected boolean addDNSToAdsApplist(int oldVersion){
		EasyListConfig config  = EasyListUtil.getLocalEasyListConfig(mConfiguration.getAdsEasylistConfigPath());
		for (EasyListItem item : config.getEasylists()) {
			if (item.getId().equals("6928edb0-88a9-11e7-9c09-000c29adf710")) {
				item.setActive(true);
				break;
			}
		}
		EasyListUtil.saveEasyListConfig(config, mConfiguration.getAdsEasylistConfigPath());
		
		String adsAppPath = mConfiguration.getOCHomePath() + File.separator	+ Configuration.ADS_APP_LIST;
		File configFile = new File(adsAppPath);
		if (!configFile.exists() || !configFile.isFile()) {
			return false;
		}
		BufferedReader bf = null;
		// Only at or above this threshold is the file scanned for an existing entry. For example,
		// 700505720 scans and returns early if any line contains "DNS service", while 700505719
		// appends without checking.
		if(oldVersion >= 700505720){
			try {
				FileInputStream in = new FileInputStream(configFile);
				InputStreamReader inReader = new InputStreamReader(in);
				bf = new BufferedReader(inReader);
				for (String line = bf.readLine(); line != null;line = bf.readLine()) 
				{
					if (line.contains("DNS service"))
					{
						return true;
					}
				}
			}catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(bf != null)
					try {
						bf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		BufferedWriter pw = null;
		try {
			// The second FileOutputStream argument opens the file in append mode, so existing
			// entries are kept and the new one goes at the end.
			pw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile,true)));
			pw.write("DNS service" + ";" + "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if (pw != null)
					pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Same optional pattern as the prefer list: a missing asset is treated as success.
	 */
	protected boolean installAdsForbidAppList(Context context) {
		if (assetExists(context, Configuration.ADS_FORBID_APP_LIST)) {
			return installAssetFile(context, Configuration.ADS_FORBID_APP_LIST,
					mConfiguration.getAdsForbidAppListPath(),
					Configuration.ADS_FORBID_APP_LIST);
		}
		return true;
	}

	protected boolean installAprAppList(Context context) {
		if (assetExists(context, Configuration.APR_PREDEFINED_APP_LIST)) {
			return installAssetFile(context, Configuration.APR_PREDEFINED_APP_LIST,
					mConfiguration.getAprAppListPath(),
					Configuration.APR_PREDEFINED_APP_LIST);
		}
		return true;
	}
	
	/**
	 * Public, unlike its sibling helpers, but it follows the same optional-asset rule and returns
	 * true when the asset is absent.
	 */
	public boolean installSslAdvprtRecommendAppList(Context context) {
		if (assetExists(context, Configuration.SSL_ADVPRT_RECOMMEND_APP_LIST)) {
			return installAssetFile(context, Configuration.SSL_ADVPRT_RECOMMEND_APP_LIST,
					mConfiguration.getSslAdvprtRecommendAppListPath(),
					Configuration.SSL_ADVPRT_RECOMMEND_APP_LIST);
		}
		return true;
	}
	
	protected boolean installSslForbidAppList(Context context) {
		if (assetExists(context, Configuration.SSL_FORBID_APP_LIST)) {
			return installAssetFile(context, Configuration.SSL_FORBID_APP_LIST,
					mConfiguration.getSslForbidAppListPath(),
					Configuration.SSL_FORBID_APP_LIST);
		}
		return true;
	}
	
	/**
	 * Copies only when no file exists at the destination, so an existing bypass list is kept
	 * across repeated installs. Every path other than a failed copy returns true.
	 */
	protected boolean installSslBypassDomainList(Context context) {
		if(!FileSystemUtils.fileExist(mConfiguration.getSslBypassDomainListPath()))
		{
			if (assetExists(context, Configuration.SSL_BYPASS_DOMAIN_LIST)) {
				return installAssetFile(context, Configuration.SSL_BYPASS_DOMAIN_LIST,
						mConfiguration.getSslBypassDomainListPath(),
						"ssl_bypass_domain_list");
			}
		}
		return true;
	}

	/**
	 * After a successful copy, every item flagged as default is set active and the config is
	 * saved; items that are not default keep their state from the asset.
	 */
	protected boolean installeAdEasylistCfg(Context context) {
		logger.info("installeAdEasylistCfg");
		boolean ret = installAssetFile(context, Configuration.ADS_EASYLIST_CONFIG,
				mConfiguration.getAdsEasylistConfigPath(),
				Configuration.ADS_EASYLIST_SHORT_NAME);
		if (ret) {
			EasyListConfig config  = EasyListUtil.getLocalEasyListConfig(mConfiguration.getAdsEasylistConfigPath());
			for (EasyListItem item : config.getEasylists()) {
				if (item.isDefault()) {
					item.setActive(true);
				}
			}
			EasyListUtil.saveEasyListConfig(config, mConfiguration.getAdsEasylistConfigPath());
		} else {
			logger.error("Can't find easylist cfg from assets");
		}
		return ret;
	}

	protected boolean shouldChangeContext() {
		return mConfiguration.shouldChangeContext();
	}

	/**
	 * Failure is reported as false, never thrown. The finally block logs the elapsed time on
	 * success and failure alike, e.g. "TC pub key install took 12 ms". The isVPN check runs after
	 * the file is already written.
	 */
	private boolean installAssetFile(Context context, String shortName,
			String destFileName, String descr) {
		long t0 = System.currentTimeMillis();
		try {
			InputStream is = context.getAssets().open(shortName);
			if (!extractStreamToFile(is, shortName, destFileName))
				return false;
			
			if (!mConfiguration.isVPN()) {
				logger.error("run configuration type");
				return false;
			}
		} catch (IOException e) {
			if (Logger.isError())
				logger.error("Error extracting " + shortName, e);
			return false;
		} finally {
			long t1 = System.currentTimeMillis();
			if (Logger.isDebug())
				logger.debug(String.format(descr + " install took %d ms", t1
						- t0));
		}
		return true;
	}

	/**
	 * FileOutputStream creates or truncates the destination and throws if the parent directory is
	 * missing, which yields false. Both streams are closed here, including the input that the
	 * caller opened.
	 */
	private boolean extractStreamToFile(InputStream is, String shortName,
			String destFileName) {
		boolean ret = false;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFileName);
			byte[] buffer = new byte[8192];
			IOUtils.transfer(is, fos, buffer);
			ret = true;
			if (Logger.isInfo()) {
				logger.info("extracted " + shortName + " to " + destFileName);
			}
		} catch (Exception e) {
			ret = false;
			if (Logger.isError())
				logger.error("Error extracting " + shortName, e);
		} finally {
			IOUtils.safeClose(is);
			IOUtils.safeClose(fos);
		}

		return ret;
	}

	/**
	 * Opens and immediately closes the asset only to probe for it. FileNotFoundException means
	 * absent and is logged at debug level. Any other IOException also gives false but is logged as
	 * an error.
	 */
	protected static boolean assetExists(Context context, String path) {
		boolean ret = true;
		try {
			InputStream inputStream = context.getAssets().open(path);

			if (inputStream != null) {
				inputStream.close();
				ret = true;
			}
		} catch (FileNotFoundException e) {
			ret = false;
			if (Logger.isDebug())
				logger.debug(String.format(path + " not in asset"));
		} catch (IOException e) {
			ret = false;
			if (Logger.isError())
				logger.error(String.format(path + " not in asset"));
		}

		return ret;
	}
}
