/*
 * Provides a single read/write lock guarding the list config files, Gson-based saving and loading
 * of EasyListConfig, and MD5 checks of files on disk. Callers pair lockEasyList with
 * unLockEasyList of the same type, either around getLocalEasyListConfig alone or around a load,
 * change and saveEasyListConfig sequence.
 */
package com.pelvitec.asimov.easylist;

import com.google.gson.Gson;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.Logger;
import com.pelvitec.util.MD5;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EasyListUtil {
	
	private static final Logger logger = Logger.getLogger(EasyListUtil.class);
	
	public static final int LOCK_TYPE_READ = 0;
	public static final int LOCK_TYPE_WRITE = 1;
	public static final int LOCK_ACTION_LOCK = 0;
	public static final int LOCK_ACTION_UNLOCK = 1;
	public static int LIST_TYPE_EASY_LIST = 0;
	public static int LIST_TYPE_PRIVACY_LIST = 1;
	public static int LIST_TYPE_ADDITIONAL_LIST = 2;
	/**
	 * One lock for all callers, no matter which config path they pass.
	 */
	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * Type 0 takes the read lock and type 1 the write lock; any other value only logs an error and
	 * takes no lock. The lock is reentrant, so each lock call needs a matching unlock of the same
	 * type.
	 */
	public static void lockEasyList(int lockType) {
		if (lockType == LOCK_TYPE_READ) {
			logger.debug("before read lock");
			lock.readLock().lock();
			logger.debug("after read lock");
		} else if (lockType == LOCK_TYPE_WRITE) {
			logger.debug("before write lock");
			lock.writeLock().lock();
			logger.debug("after write lock");
		} else {
			logger.error("unknown lock type:" + lockType);
		}
	}
	
	/**
	 * Unlocking a lock the current thread does not hold makes ReentrantReadWriteLock throw
	 * IllegalMonitorStateException.
	 */
	public static void unLockEasyList(int lockType) {
		if (lockType == LOCK_TYPE_READ) {
			logger.debug("before read unlock");
			lock.readLock().unlock();
			logger.debug("after read unlock");
		} else if (lockType == LOCK_TYPE_WRITE) {
			logger.debug("before write unlock");
			lock.writeLock().unlock();
			logger.debug("after write unlock");
		} else {
			logger.error("unknown unlock type:" + lockType);
		}
	}
	
	/**
	 * Deletes the old file and then writes the full JSON; failures are logged and swallowed, so
	 * the caller gets no error back.
	 */
	public static void saveEasyListConfig(EasyListConfig easyListConfig, String easyListConfigFilePath) {
		try {
			Gson gson = new Gson();
			String listcfg_json = gson.toJson(easyListConfig);
			if (Logger.isDebug()) {
				logger.debug("saveEasyListConfig:" + listcfg_json);
			}
			File file = new File(easyListConfigFilePath);
			file.delete();
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(easyListConfigFilePath))) {
				writer.write(listcfg_json);
			}
		} catch (Exception e) {
			if (Logger.isError()) {
				logger.error(e);
			}
		}
	}
	
	/**
	 * A missing file or empty text gives a fresh empty config, while JSON that fails to parse
	 * gives null.
	 */
	public static EasyListConfig getLocalEasyListConfig(String easyListConfigFilePath) {
		EasyListConfig easyListConfig = null;
		File file = new File(easyListConfigFilePath);
		if (!file.exists()) {
			if (Logger.isWarn()) {
				logger.warn("Not found config file: " + easyListConfigFilePath);
			}
			easyListConfig = new EasyListConfig();
		} else {
			String listcfg_json_local = IOUtils.readTextFromFile(easyListConfigFilePath);
			if (Logger.isDebug()) {
				logger.debug("local easyListConfig data:" + listcfg_json_local);
			}
			if (listcfg_json_local != null && !listcfg_json_local.isEmpty()) {
				try {
					Gson gson = new Gson();
					easyListConfig = gson.fromJson(listcfg_json_local, EasyListConfig.class);
				} catch (Exception e) {
					easyListConfig = null;
					if (Logger.isError()) {
						logger.error(e);
					}
				}
			} else {
				easyListConfig = new EasyListConfig();
			}
		}
		return easyListConfig;
	}
	
	/**
	 * Hashes the file at path and compares its hex digest with md5 ignoring case. An unreadable
	 * file or a mismatch returns false and, when deleteByMD5 is set, deletes that file.
	 */
	static boolean checkSingleFile(String path, String md5, boolean deleteByMD5) {
		byte[] calculatedDigest = MD5.calculateMD5(path);
		if (calculatedDigest != null) {
			String localFileMD5 = MD5.toHex(calculatedDigest);
			if (Logger.isDebug()) {
				logger.debug("checkOneFile:" + path + ", file md5:" + localFileMD5 + " compare to md5:" + md5);
			}
			if (md5.equalsIgnoreCase(localFileMD5)) {
				return true;
			}
		}
		if (deleteByMD5) {
			File deleteFile = new File(path);
			deleteFile.delete();
		}
		return false;
	}
	
	/**
	 * The temporary path is tried first and path only if that fails, so when the temp file
	 * matches, path is never hashed or deleted.
	 */
	public static boolean checkFile(String path, String tmpPath, String md5, boolean deleteByMD5) {
		return checkSingleFile(tmpPath, md5, deleteByMD5) || checkSingleFile(path, md5, deleteByMD5);
	}

}
