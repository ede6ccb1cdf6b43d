/*
 * Process helpers. Two of them query ActivityManager's running-process list, and one dumps a
 * thread's stack by running debuggerd under su and writing its output to the debug log.
 */
package com.pelvitec.asimov.ocengine.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Shell;

import java.util.Arrays;
import java.util.List;

public class ProcessUtils {

	private final static Logger logger = Logger.getLogger(ProcessUtils.class);

	/**
	 * Matches refUserId against each process's uid and returns true only for a process at
	 * IMPORTANCE_FOREGROUND. A matching process at any lower importance gives false.
	 */
	public static boolean isProcessActiveForUserId(int refUserId) {
		for (RunningAppProcessInfo proc : getRunningAppProcesses()) {
			if (proc.uid == refUserId && proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static List<RunningAppProcessInfo> getRunningAppProcesses() {
		ActivityManager am = (ActivityManager) Z7Shared.context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningAppProcesses();
	}

	public static void logThreadStack(String tid) {
		// Runs "debuggerd -b <tid>" through "su -c", so it needs root.
		// Shell.execWithCompleteResult collects the full output, which is then logged.
		List<String> command = Arrays.asList("su", "-c", "debuggerd", "-b", tid);
		if (Logger.isDebug()) {
			logger.debug("Start logProcessStack, tid" + tid);
		}
		String rdr = Shell.execWithCompleteResult(command);
		logger.debug(rdr);
	}
}
