package com.pelvitec.util;

import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Static helpers that mostly build an argument array and hand it to Shell; their boolean results
 * are whatever Shell reports. The device and filesystem type for /system and /data are cached in
 * static fields after the first lookup that finds them.
 */
public final class FileSystemUtils {
	private static final Logger log = Logger.getLogger(FileSystemUtils.class);
	private static String systemDevice;
	private static String systemFsType;
	private static String dataDevice;
	private static String dataFsType;

	private FileSystemUtils() {

	}

	/**
	 * Sentinels returned by getPID. Neither is numeric, so neither can be taken for a real PID.
	 * PID_BAD means ps gave no usable answer; PID_NOT_RUNNING means the name was absent from the
	 * output.
	 */
	public static final String PID_BAD = "deadbeef";
	public static final String PID_NOT_RUNNING = "notrunning";
	public static final String FS_RO = "ro";
	public static final String FS_RW = "rw";

	/**
	 * Octal mode strings passed as-is to chmod and compared by checkFileAccess. checkFileAccess
	 * encodes only the nine rwx bits, so a four-digit mode such as RWS_RX is never seen as already
	 * set, and chmod always runs for it.
	 */
	public static final String RWX_RW = "760";
	public static final String RW_R = "640";
	public static final String RW_R_R = "644";
	public static final String RW_RW_RW = "666";
	public static final String RWX_RWX_RWX = "777";
	public static final String RWX_RWX_X = "771";
	public static final String R_R = "440";
	public static final String RWX_RX_RWX = "757";
	public static final String RWX_RX_RX = "755";
	public static final String RWX_RX = "750";
	public static final String RWS_RX = "4750";

	public static final String SELINUX_APP_DATA_FILE_CTX = "u:object_r:app_data_file:s0";
	/**
	 * sets executable bit to file
	 * 
	 * @param filePath
	 *            path to file
	 * @return true if the executable bit was set, false otherwise
	 */
	public static boolean setExecutable(String filePath) {
		
		/*
		 * on platforms lower than Gingerbread the permissions are changed with chmod
		 * via the shell
		 */

		boolean isPermsSet = false;
		// File.setExecutable exists from API 9. It is looked up by reflection so that this class
		// still loads on older levels.
		if (Build.VERSION.SDK_INT >= 9) {
			File targetFile = new File(filePath);
			// On API 9 and higher a missing file gets no attempt, and false is returned.
			if (targetFile.exists())
				try {
					/*
					 * if SDK is 9 or higher we are using Java class [[File]] method:
					 * setExecutable(boolean executable)
					 */
					Method setExecMethod = File.class.getMethod("setExecutable", boolean.class);
					// The one-argument form changes the owner's bit only. A refusal by the
					// platform comes back as false, not as an exception.
					isPermsSet = (Boolean) setExecMethod.invoke(targetFile, true);
				} catch (Exception e) {
					if (Logger.isError())
						log.error(String.format("Failed to set execute permissions for %s", filePath), e);
					isPermsSet = false;
				}
		} else {
			// Older levels fall back to chmod 760 (owner rwx, group rw) through the shell.
			ShellCommand command = new ShellCommand(true);
			command.addCommand(new String[] { "/system/bin/chmod", RWX_RW, filePath },
					"Changing file permissions to " + RWX_RW + " for " + filePath);
			isPermsSet = Shell.exec(command);
		}
		return isPermsSet;
	}

	/**
	 * mode is expected to be FS_RO or FS_RW. /proc/mounts is read only while the device and type
	 * are not yet cached. If no entry is found, no mount runs and false is returned. For /data the
	 * suid option is added, so "rw" becomes "-o rw,suid,remount".
	 */
	public static boolean remountDataFS(String mode) {
		boolean success = false;
		if (!isDataMounted()) {
			String[] mountEntry = readMountEntry("/data");
			if (mountEntry != null) {
				dataDevice = mountEntry[0];
				dataFsType = mountEntry[1];
			}
		}

		if (isDataMounted()) {
			String[] cmds = buildRemountCommand(mode, dataFsType, dataDevice, "/data", true);
			ShellCommand command = new ShellCommand(true);
			command.addCommand(cmds, "Mounting /data");
			success = Shell.exec(command);
		}
		return success;
	}

	/**
	 * Works like remountDataFS for /system, but adds no suid and always runs the mount as
	 * superuser.
	 */
	public static boolean remountSystemFS(String mode) {
		boolean success = false;
		if (!isSystemMounted()) {
			String[] mountEntry = readMountEntry("/system");
			if (mountEntry != null) {
				systemDevice = mountEntry[0];
				systemFsType = mountEntry[1];
			}
		}

		if (isSystemMounted()) {
			String[] cmds = buildRemountCommand(mode, systemFsType, systemDevice, "/system", false);
			ShellCommand command = new ShellCommand(true);
			command.addCommand(cmds, "Mounting /system");
			success = Shell.exec(command, true);
		}
		return success;
	}

	/**
	 * mkdir - create dir command
	 * 
	 * @param filePath
	 *            dir path
	 * @param asSuperuser
	 *            - run as superuser
	 * @return true if operation succeeded
	 */
	public static boolean mkdir(String filePath, boolean asSuperuser) {
		String[] cmds;
		cmds = new String[2];

		cmds[0] = "mkdir";
		cmds[1] = filePath;

		String info = "Create directory " + filePath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return Shell.exec(command, asSuperuser);
	}

	/**
	 * cp - copy command
	 * 
	 * @param sourceFile
	 *            source file path
	 * @param destinationFile
	 *            destination for source file
	 * @param asSuperuser
	 *            run as superuser
	 * @return true if operation succeeded
	 */
	public static boolean copyFile(String sourceFile, String destinationFile, boolean asSuperuser) {
		String[] cmds;
		cmds = new String[3];

		cmds[0] = "cp";
		cmds[1] = sourceFile;
		cmds[2] = destinationFile;

		String info = "Copy " + sourceFile + " to " + destinationFile;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return Shell.exec(command, asSuperuser);
	}

	/**
	 * mv - move file command
	 * 
	 * @param sourcePath
	 *            source file path
	 * @param toPath
	 *            destination path (with file name)
	 * @param asSuperuser
	 *            run as superuser
	 * @return true if operation succeded
	 */
	public static boolean moveFile(String sourcePath, String toPath, boolean asSuperuser) {
		String[] cmds;
		cmds = new String[3];

		cmds[0] = "mv";
		cmds[1] = sourcePath;
		cmds[2] = toPath;

		String info = "Moving " + sourcePath + " to " + toPath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return Shell.exec(command, asSuperuser);
	}

	/**
	 * move file
	 * 
	 * @param sourcePath
	 *            source file path
	 * @param toPath
	 *            destination path (with file name)
	 * @return true if operation succeeded
	 */
	public static boolean moveFile(String sourcePath, String toPath) {
		// renameTo fails across filesystems, so the fallback copies the content and then deletes
		// the source. In that case the result reflects only whether the delete succeeded. A
		// missing source is logged and gives false.
		File source = new File(sourcePath);
		File dest = new File(toPath);

		boolean isSuccess = false;
		if (!source.exists()) {
			if (Logger.isError())
				log.error(source.getAbsolutePath() + " does not exist");
		} else {
			/*
			 * trying to perform quick way: to rename file
			 */
			if (source.renameTo(dest)) {
				isSuccess = true;
			} else {
				/*
				 * rename failed - copying the content and deleting the source
				 */
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(source);
					out = new FileOutputStream(dest);

					byte[] buf = new byte[4096];
					IOUtils.transfer(in, out, buf);
					// Delete the original file
					isSuccess = source.delete();
				} catch (IOException e) {
					if (Logger.isError())
						log.error("Failed to move file: " + e.getMessage());
				} finally {
					IOUtils.safeClose(in);
					IOUtils.safeClose(out);
				}
			}
		}
		return isSuccess;
	}

	/**
	 * executes file as superuser
	 * 
	 * @param filePath
	 *            path to executable
	 * @return true if operation succeeded
	 */
	public static boolean executeFileAsSuperuser(String filePath) {
		String cmds[] = new String[1];
		cmds[0] = filePath;

		String info = "execute " + filePath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return Shell.execAsSuperuserAsync(command);
	}

	/**
	 * executes file asynchronously
	 * 
	 * @param filePath
	 *            path to executable
	 * @return true if operation succeeded - does NOT wait for results
	 */

	public static boolean executeFile(String filePath) {
		String cmds[] = new String[1];
		cmds[0] = filePath;

		String info = "execute " + filePath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return Shell.execByAsync(command);
	}

	/**
	 * kill process with SIGKILL
	 * 
	 * @param pid
	 *            PID of process
	 * @return true if operation succeeded
	 */
	public static boolean killProcess(String pid) {
		String cmds[] = new String[3];
		cmds[0] = "kill";
		cmds[1] = "-9";
		cmds[2] = pid;

		String info = "Kill PID " + pid;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		// Always runs as superuser and sends SIGKILL. The pid string is passed unchanged, so
		// PID_BAD and PID_NOT_RUNNING are not meaningful arguments here.
		return Shell.exec(command, true);
	}

	/**
	 * chmod - set file for permissions
	 * 
	 * @param filePerms
	 *            permission bits
	 * @param filePath
	 *            path to file
	 * @param asSuperuser
	 *            runAsSuperuser
	 * @return true if operation succeeded
	 */
	public static boolean setFileAccess(String filePerms, String filePath, boolean asSuperuser) {
		// chmod runs only when ls does not already show the mode. If ls fails, the check returns
		// false and chmod runs anyway, with the same superuser flag.
		boolean success = false;

		// Does the file already have the required permissions?
		if (checkFileAccess(filePath, filePerms, asSuperuser)) {
			success = true;
			if (Logger.isDebug()) {
				log.debug("File [" + filePath + "] already has permissions (" + filePerms + ").");
			}
		} else {
			String[] cmds;
			cmds = new String[3];

			cmds[0] = "chmod";
			cmds[1] = filePerms;
			cmds[2] = filePath;

			String info = "Set File Permissions (" + filePerms + ") for " + filePath;
			ShellCommand command = new ShellCommand(true);
			command.addCommand(cmds, info);
			success = (Shell.exec(command, asSuperuser));
		}
		return success;
	}

	/**
	 * chcon - set SELinux context of a file
	 * 
	 * @param fileContext
	 *            SELinux context
	 * @param filePath
	 *            path to file
	 * @param asSuperuser
	 *            runAsSuperuser
	 * @return true if operation succeeded
	 */
	public static boolean setFileContext(String fileContext, String filePath, boolean asSuperuser) {
		String[] cmds;
		cmds = new String[3];

		cmds[0] = "chcon";
		cmds[1] = fileContext;
		cmds[2] = filePath;

		String info = "Set File Context (" + fileContext + ") for " + filePath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return (Shell.exec(command, asSuperuser));
	}

	/**
	 * Tests if a file is writable
	 * 
	 * @param file
	 *            file to test
	 * @return true if the file is writable
	 */
	public static boolean verifyWriteAccess(File file) {
		boolean access = false;
		try {
			// canWrite can throw SecurityException. That is caught and counted as no write access.
			access = file.canWrite();
		} catch (Exception ex) {
			log.error("Error verifying write access : " + file.getAbsolutePath());
		}

		if (!access) {
			log.error("No write access to: " + file.getAbsolutePath());
		}
		return access;
	}

	/**
	 * Parses the first ten characters of "ls -dl" output, which are the type plus the rwx flags.
	 * The reply must be longer than ten characters, or the result is false. Matching is a
	 * substring test on the octal string, so a request of "44" also matches "644".
	 */
	public static boolean checkFileAccess(String filePath, String filePerms, boolean asSuperuser) {
		final String[] cmds = new String[3];
		cmds[0] = "/system/bin/ls";
		cmds[1] = "-dl";
		cmds[2] = filePath;
		String perms = null;
		if (asSuperuser) {
			perms = Shell.execWithResultAsSuperuser(Arrays.asList(cmds));
		} else {
			perms = Shell.execWithOneLineResult(Arrays.asList(cmds));
		}
		if (perms != null && perms.length() > 10) {
			String octalFormat = toOctalPermissions(perms.substring(0, 10));
			if (filePerms != null && octalFormat != null && octalFormat.contains(filePerms))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Skips the type character and turns each of the nine flags into one bit; any character other
	 * than '-' counts as 1. The leading "0" only pads the string. Example: "-rw-r--r--" gives
	 * binary 0110100100, which is 420, returned as "644".
	 */
	private static String toOctalPermissions(String perms) {
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		for (int i = 1; i < 10; i++) {
			if (perms.charAt(i) == '-') {
				sb.append("0");
			} else {
				sb.append("1");
			}
		}
		return Integer.toOctalString(Integer.parseInt(sb.toString(), 2));
	}

	/**
	 * Change ownership of file
	 * 
	 * @param owner
	 *            new owner
	 * @param filePath
	 *            path to file
	 * @return true if operation succeeded
	 */
	public static boolean setFileOwner(String owner, String filePath, boolean asSuperuser) {
		String[] cmds;
		cmds = new String[3];

		cmds[0] = "chown";
		cmds[1] = owner;
		cmds[2] = filePath;

		String info = "Set owner (" + owner + ") for " + filePath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return (Shell.exec(command, asSuperuser));
	}

	/**
	 * @return true if /data device and FS type are known
	 */
	private static boolean isDataMounted() {
		return dataDevice != null && dataFsType != null;
	}

	/**
	 * @return true if /system device and FS type are known
	 */
	private static boolean isSystemMounted() {
		return systemDevice != null && systemFsType != null;
	}

	/**
	 * Example: mode "ro" with suid gives mount -o ro,suid,remount -t <fsType> <device>
	 * <mountPoint>.
	 */
	private static String[] buildRemountCommand(String mode, String fsType, String device, String mountPoint, boolean suid) {
		String modeWithSuid;
		if (suid)
			modeWithSuid = mode + ",suid";
		else
			modeWithSuid = mode;
		return new String[] { "mount", "-o", modeWithSuid + ",remount", "-t", fsType, device, mountPoint };
	}

	/**
	 * returns "dev" and "type" entries from mount
	 * 
	 * @param mountPoint
	 *            /data, /system ...
	 * @return string array with two elements, or null if not found
	 */
	private static String[] readMountEntry(String mountPoint) {
		// Uses the first line of /proc/mounts whose mount point field equals mountPoint.
		// Returns null when no line matches or reading fails. The reader is always closed in
		// finally.
		String[] retData = null;
		if (Logger.isInfo())
			log.info(String.format(": Get disk mounts data for %s", mountPoint));
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length > 1 && fields[1].equals(mountPoint))
					break;
			}

			if (line != null)
				retData = parseMountEntry(line);
		} catch (Exception e) {
			if (Logger.isError())
				log.error("Error in getSysData ", e);

		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException ignore) {
				}
		}
		return retData;
	}

	/**
	 * parses mount string representation into string array containing dir info
	 * 
	 * @param mountEntry
	 *            string representation from "/proc/mounts"
	 * @return {"device", "fsType"}
	 */
	private static String[] parseMountEntry(String mountEntry) {
		// /proc/mounts fields are device, mount point, type, then options, so tokens 0 and 2 are
		// kept. A line with fewer than three tokens leaves result[1] null, which isDataMounted and
		// isSystemMounted treat as unknown.
		StringTokenizer st = new StringTokenizer(mountEntry);
		String[] result = new String[2];
		int elemNum = 0;

		while (st.hasMoreElements()) {
			String s = st.nextToken();
			if (elemNum == 0)
				result[0] = s; // device
			else if (elemNum == 2) {
				result[1] = s; // fs type
				break;
			}
			elemNum++;
		}
		return result;
	}

	public static void deleteFile(String fullPath, boolean shouldChangeContext) {
		deleteFile(fullPath, null, shouldChangeContext);
	}

	public static boolean fileExist(String fullPath) {
		File file = new File(fullPath);
		return file.exists();
	}

	/**
	 * A missing file counts as success. A file that is not writable is relabelled to
	 * SELINUX_APP_DATA_FILE_CTX as superuser before the delete, but only when shouldChangeContext
	 * is set. The delete result is only logged, never returned.
	 */
	public static void deleteFile(String fullPath, Logger logger, boolean shouldChangeContext) {
		boolean success = true;
		File file = new File(fullPath);
		boolean exists = false;
		try {
			exists = file.exists();
			if (exists) {
				if (!verifyWriteAccess(file)) {
					if (shouldChangeContext) {
						FileSystemUtils.setFileContext(FileSystemUtils.SELINUX_APP_DATA_FILE_CTX, fullPath, true);
					}
				}
			}

		} catch (Exception e) {
			logger.warn("Error during File.exists() check for " + fullPath, e);
		}

		if (exists) {
			success = file.delete();
		}

		if(logger != null && Logger.isInfo())
			logger.info(String.format("delete %s  returned %s", fullPath, success));

	}

	/**
	 * delete dir recursively (rm -rf)
	 * 
	 * @param filePath
	 *            dir path
	 * @param runAsSuperuser
	 *            run as superuser
	 * @return true if operation succeeded
	 */
	public static boolean deleteDir(String filePath, boolean runAsSuperuser) {
		String[] cmds;
		cmds = new String[3];

		cmds[0] = "rm";
		cmds[1] = "-rf";
		cmds[2] = filePath;

		String info = "Delete Dir  " + filePath;
		ShellCommand command = new ShellCommand(true);
		command.addCommand(cmds, info);
		return (Shell.exec(command, runAsSuperuser));
	}

	/**
	 * set correct permissions
	 * 
	 * @param fullPath
	 *            full file path
	 * @param asSuperuser
	 *            run as superuser
	 * @param logger
	 *            Logger
	 * @return true if operation succeeded
	 */
	public static boolean setPermissions(String fullPath, String permissions, boolean asSuperuser, Logger logger) {
		boolean isPermissionSet = true;
		if (!setFileAccess(permissions, fullPath, asSuperuser)) {
			isPermissionSet = false;
			if (logger != null && Logger.isError())
				logger.error(String.format("Failed to chmod %s to %s", fullPath, permissions));
		}
		return isPermissionSet;
	}

	/**
	 * sleeps and polls the ps output until the process shows up or the timeout
	 * expires
	 * 
	 * @param psCmd
	 *            ps command to get data about process
	 * @param processName
	 *            process name
	 * @param timeout
	 *            time limit to wait
	 * @param timeInterval
	 *            time period
	 * @return true if process started before timeout, false otherwise
	 */
	public static boolean waitForStartProcess(final List<String> psCmd, String processName, long timeout, long timeInterval) {
		// A sleep always comes before the first ps, so the shortest wait is one interval. The
		// deadline is checked only after a miss, so the total can exceed timeout by one interval
		// plus the ps run time. uptimeMillis keeps wall-clock changes from moving the deadline.
		// Interrupts are ignored and do not end the wait. Example: timeout 5000 with interval 1000
		// gives about five polls.
		boolean isStarted = false;
		long startTime = SystemClock.uptimeMillis();
		long waitUntil = startTime + timeout;
		while (!isStarted) {
			try {
				Thread.sleep(timeInterval);
			} catch (InterruptedException e) {

			}
			String log = Shell.execWithCompleteResult(psCmd);
			if (log != null && log.contains(processName))
				isStarted = true;
			else if (SystemClock.uptimeMillis() >= waitUntil)
				break;
		}
		return isStarted;
	}

	public static void waitForProcessShutdown(final List<String> psCmd, String processName, String runningPID, long timeout, long timeInterval, Logger logger) {
		// PID_NOT_RUNNING means there is nothing to wait for. Otherwise the method returns on
		// shutdown and on timeout alike, and the caller cannot tell which happened.
		if (PID_NOT_RUNNING.equals(runningPID))
			return;

		long startTime = SystemClock.uptimeMillis();
		long waitUntil = startTime + timeout;
		/*
		 * see comments in getPID(...) - PID_BAD is a result when ps command failed
		 * (timeout, etc)
		 */
		while (true) {
			try {
				Thread.sleep(timeInterval);
			} catch (InterruptedException e) {
			}
			String pid = getPID(psCmd, processName, logger);

			/*
			 * we'll be waiting while actual 'ps' request returns error OR 'ps' request
			 * returned successfully AND the process is running with the PID we are
			 * waiting for (or that PID was unknown)
			 */
			boolean stillRunning = PID_BAD.equals(pid)
					|| (!PID_NOT_RUNNING.equals(pid) && (PID_BAD.equals(runningPID) || pid.equals(runningPID)));
			// Example: runningPID "3026" with ps now showing "3030" for the name counts as
			// stopped, because a different PID is a different instance.
			if (!stillRunning || SystemClock.uptimeMillis() >= waitUntil) {
				break;
			}
		}
	}

	public static String getPID(final List<String> psCmd, String processName, Logger logger) {
		// The result is one of three values: the PID string, PID_NOT_RUNNING when the name is
		// absent, or PID_BAD when ps fails or the matching line has fewer than two tokens.
		// Matching is by substring, so the first line in ps order that contains processName wins,
		// including longer names that contain it. In the sample output, "com.android.calendar"
		// yields "3026".
		String pid = PID_NOT_RUNNING;
		// executing 'ps <processName>' shell command and grabbing the result
		String log = Shell.execWithCompleteResult(psCmd);

		if (log == null) {
			/*
			 * if ps request failed (timeout, etc..) we can't be sure if process running or
			 * not - assuming it is BAD_PID
			 */
			pid = PID_BAD;
			if (logger != null && Logger.isError())
				logger.error(String.format("unable to get PID for %s (ps failed)", processName));
		} else {
			if (log.contains(processName)) {
				/*
				 * 'log' variable holds 'ps' command result output example: USER PID PPID VSIZE
				 * RSS WCHAN PC NAME u0_a34 3026 243 433292 22680 ffffffff b6e122b4 S
				 * com.android.calendar u0_a37 3030 243 443512 24080 ffffffff b6e122b4 S
				 * com.android.inputmethod.latin u0_a29 3048 243 428724 23500 ffffffff b6e122b4 S
				 * com.android.contacts
				 */

				/*
				 * STRATEGY: parsing ps output line by line and taking the first line that
				 * contains 'processName' - it is parsed word by word, the second word is the
				 * PID
				 */

				// parsing string 'line by line' - 'paragraph by paragraph'
				StringTokenizer asLines = new StringTokenizer(log, "\n");
				Boolean isPidNext = false;
				boolean isLineFound = false;
				while (asLines.hasMoreTokens()) {
					String line = asLines.nextToken();
					if (line.contains(processName)) {
						isLineFound = true;
						// parsing string word by word, dividing by ' '
						StringTokenizer tokens = new StringTokenizer(line);

						// PID is always second word!
						for (int i = 0; tokens.hasMoreTokens() && i < 2; i++) {
							String value = tokens.nextToken();
							if (i > 0) {
								pid = value;
								if (logger != null && Logger.isInfo())
									logger.info(String.format("%s pid: %s", processName, pid));
								isPidNext = true;
								break;
							}
						}
						break;
					}
				}
				if (!isPidNext) {
					// PID not founded - processing error
					pid = PID_BAD;
					if (isLineFound && logger != null && Logger.isError())
						logger.error(String.format("unable to get PID for %s (processing error)", processName));
				}
			} else {
				// logged and returned no process with targetName
				if (logger != null && Logger.isInfo())
					logger.info(String.format("%s is not running", processName));
			}
		}
		return pid;
	}

	/**
	 * converts command string to a null-terminated ASCII bytes array
	 * 
	 * @param command
	 *            command for transfer
	 * @return bytes array with command
	 * @throws IOException
	 */
	public static byte[] serializeCommand(String command) throws IOException {
		// "ASCII" encoding turns characters outside US-ASCII into '?'. The array is one byte
		// longer than the command, so "ls" becomes three bytes ending in 0.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// command string in ASCII
		baos.write(command.getBytes("ASCII"));
		// null terminator
		baos.write(0);
		return baos.toByteArray();
	}

	/**
	 * set system property affected runtime device behavior these properties will be
	 * forgotten on reboot
	 * 
	 * @param prop_key
	 *            property name
	 * @param prop_val
	 *            property value
	 * @return -1 if bad keys are submitted, 0 for all ok
	 */
	public static int setSystemProperty(String prop_key, String prop_val, boolean notSuperUser) {
		// An empty value is allowed; an empty key is not. -1 covers both rejected input and a
		// failed setprop, so callers cannot tell the two apart. notSuperUser is inverted to form
		// the superuser flag.
		int key_status = 0;

		if (Logger.isInfo())
			log.info("FileSystemUtils..setSystemProperty(" + prop_key + ", " + prop_val + ") notSuperUser="
					+ notSuperUser);

		if (prop_key == null || prop_val == null || prop_key.length() == 0) {
			key_status = -1;
		} else {
			ShellCommand command = new ShellCommand(true);
			command.addCommand(new String[] { "setprop", prop_key, prop_val }, "set " + prop_key + " " + prop_val);
			boolean exec_status = Shell.exec(command, notSuperUser ? false : true);
			if (!exec_status) {
				key_status = -1;
			}
		}
		return key_status;
	}
}
