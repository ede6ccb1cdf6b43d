/*
 * Decides whether the device looks rooted by running a fixed list of checks in order and answering
 * true as soon as one fires. Three checks test for files at known paths: a Superuser.apk, and su
 * or sudo binaries in system, sbin and vendor directories. The fourth runs which su and counts any
 * output as a hit. The list is built once, lazily under the class lock, and shared by every later
 * call. File and process errors are logged and count as not rooted.
 */
package com.pelvitec.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootCheckUtils {
    private static Logger logger = Logger.getLogger(RootCheckUtils.class);

    /**
     * Evaluation short-circuits, so checks after the first hit never run. Only the simple class
     * name of the check that fired is traced.
     */
    public static boolean isDeviceRooted() {
        for (RootCheck check : getRootChecks()) {
            if (check.isRooted()) {
                logger.trace(check.getClass().getSimpleName() + ": returns true");
                return true;
            }
        }
        return false;
    }

    /**
     * Stays null until the first call to getRootChecks and is never changed after it is filled.
     */
    private static ArrayList<RootCheck> rootChecks;
    /**
     * Synchronized so that concurrent first calls cannot each build a list. The insertion order
     * sets the run order: the three file checks bracket the one check that starts a process.
     */
    private static synchronized ArrayList<RootCheck> getRootChecks() {
        if (rootChecks == null) {
            rootChecks = new ArrayList<RootCheck>();
            rootChecks.add(new SuperuserApkCheck());
            rootChecks.add(new SuBinaryCheck());
            rootChecks.add(new SuPathCheck());
            rootChecks.add(new SudoPathCheck());
        }
        return rootChecks;
    }

    /**
     * Returns the first entry of paths, in array order, for which File.exists is true. Returns
     * null if none exists or paths is empty. An exception on one path is traced, and the scan goes
     * on with the next path.
     */
    static private String firstExistingPath(String[] paths) {
        String existingPath = null;
        for (int i = 0; i < paths.length; i++) {
            try {
                String path = paths[i];
                if (new File(path).exists()) {
                    existingPath = paths[i];
                    break;
                }
            } catch (Exception e) {
                logger.trace("Unknown exception probably IO: ", e);
            }
        }
        return existingPath;
    }


    /**
     * Each implementation answers true only on positive evidence and maps its own errors to false.
     */
    private static interface RootCheck {
        public boolean isRooted();
    }


    /**
     *  Check /system/app/Superuser.apk
     */
    private static class SuperuserApkCheck implements RootCheck {
        public boolean isRooted() {
            try {
                if ((new File("/system/app/Superuser.apk")).exists()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                logger.trace("Unknown exception probably IO: ", e);
                return false;
            }
        }
    }


    /**
     * Check "which" command
     */
    private static class SuBinaryCheck implements RootCheck {

        public boolean isRooted() {
            // The which binary must exist first, so no process is started when it is absent. The
            // command counts as root only when it prints output; runCommand returns null when exec
            // itself fails.
            if (!new File("/system/xbin/which").exists()) {
                return false;
            }
            ArrayList<String> response = runCommand(RootCheckCommand.check_su_binary);
            return response != null && !response.isEmpty();
        }

        /**
         * Carries the argv array handed straight to Runtime.exec, so no shell parses it.
         */
        private enum RootCheckCommand {
            check_su_binary(new String[]{"/system/xbin/which", "su"});

            String[] command;

            RootCheckCommand(String[] command) {
                this.command = command;
            }
        }

        /**
         * Returns null only when exec throws. Otherwise it returns the stdout lines, which may be
         * an empty list, or a partial one if reading fails midway. Stderr is never read. The
         * reader is closed and the process destroyed in finally without waiting for its exit code.
         */
        private ArrayList<String> runCommand(RootCheckCommand shellCmd) {
            ArrayList<String> fullResponse = null;
            Process localProcess = null;
            try {
                localProcess = Runtime.getRuntime().exec(shellCmd.command);
            } catch (Exception e) {
                if(Logger.isError()) logger.error("Error while executing shellCmd.command", e);
                return fullResponse;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            String response = null;
            fullResponse = new ArrayList<String>();
            try {
                while ((response = in.readLine()) != null) {
                    if(Logger.isTrace()) logger.trace("Line received: " + response);
                    fullResponse.add(response);
                }
            } catch (Exception e) {
                if(Logger.isError()) logger.error("Error while read output", e);
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    logger.trace("Unknown exception probably IO: ", e);
                }
                localProcess.destroy();
            }
            if(Logger.isTrace()) logger.trace("Full response was: " + fullResponse);
            return fullResponse;
        }
    }

    /**
     * Check /system/bin/su
     */
    private static class SuPathCheck implements RootCheck {

        /**
         * Any one of these existing is enough. The order only decides which path is found first.
         */
        private static final String[] SU_PATHS = new String[] {
                "/system/xbin/su",
                "/system/bin/su",
                "/system/sbin/su",
                "/system/su",
                "/sbin/su",
                "/vendor/bin/su",
                "/vendor/su"
        };

        public boolean isRooted() {
            return firstExistingPath(SU_PATHS) != null;
        }
    }


    /**
     * Check common sudo binary paths
     */
    private static class SudoPathCheck implements RootCheck {

        /**
         * Same scan as the su list; one existing entry is enough.
         */
        private static final String[] SUDO_PATHS = new String[] {
                "/system/xbin/sudo",
                "/system/bin/sudo",
                "/system/sbin/sudo",
                "/system/sudo",
                "/sbin/sudo",
                "/vendor/bin/sudo",
                "/vendor/sudo"
        };

        public boolean isRooted() {
            return firstExistingPath(SUDO_PATHS) != null;
        }
    }
}
