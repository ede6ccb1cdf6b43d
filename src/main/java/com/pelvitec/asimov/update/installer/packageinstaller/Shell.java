/*
 * Runs an external command to completion and logs its output and error text, then logs its exit
 * code. Exceptions are only printed, and the process is destroyed at the end in every case.
 */
package com.pelvitec.asimov.update.installer.packageinstaller;

import com.pelvitec.asimov.update.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

public class Shell {

	public static void exec(Logger logger, String[] command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			process.getOutputStream().close();
			InputStream inputStream = process.getInputStream();
			InputStream errorStream = process.getErrorStream();
			// Both pipes are drained on separate threads while this thread blocks in waitFor, so a
			// chatty command cannot stall on a full pipe buffer.
			new StreamContentLogger(logger, inputStream).start();
			new StreamContentLogger(logger, errorStream).start();
			int ret = process.waitFor();
			if (Logger.isInfo()) {
				logger.info("Return value: " + ret);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
