/*
 * Reads and rewrites the engine's restart state file, oc.restarts.state, in the "stat" folder
 * under the OC home path. loadStateEntries flattens the whole file into one token array. Because
 * the header line splits into five tokens, records start at index 5 in groups of four: type, id,
 * state and restart reason. Each public method loads the array, scans those groups, and may edit
 * them in place. Methods that edit then pass the array to saveStateEntries, which rewrites the
 * header and every complete record.
 */
package com.pelvitec.asimov.ocengine.util;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OCEngineStateManager {

    private static final Logger logger = Logger.getLogger(OCEngineStateManager.class);

    public static final String OC_RESTART_REASON_UNEXPECTED = "0";
    public static final String	OC_RESTART_REASON_DEADLOCK = "1";
    public static final String	OC_RESTART_REASON_UPGRADE = "2";
    public static final String	OC_RESTART_REASON_RECONFIGURE = "3";
    public static final String	OC_RESTART_REASON_SIGNAL = "4";
    public static final String	OC_RESTART_REASON_STOPPED = "5";
    public static final String	OC_RESTART_REASON_UNKNOWN = "6";
    public static final String	OC_RESTART_REASON_FIRSTBOOT = "7";
    public static final String	OC_RESTART_REASON_PURGECACHE = "8";

    public static final int OCENGINE_RESTART_REASON_NORMAL = 0;
    public static final int OCENGINE_RESTART_REASON_REINSTALL = 1;
    public static final int OCENGINE_RESTART_REASON_EXTERNAL_CMD = 2;
    public static final int OCENGINE_RESTART_REASON_FAILOVER = 3;           // Failover registration
    public static final int OCENGINE_RESTART_REASON_PURGECACHE = 4;         // Purge Cache 
    public static final int OCENGINE_RESTART_REASON_RESTART_FAILOVER = 5;   // Failover restart
    public static final int OCENGINE_RESTART_REASON_DEADLOCK = 6;
    public static final int OCENGINE_RESTART_REASON_OTHER_ABNORMAL = 7; // Unexpected
    public static final int OCENGINE_RESTART_REASON_CRASH = 8;
    public static final int OCENGINE_RESTART_REASON_OCC_DISCONNECTED = 9;
    public static final int OCENGINE_RESTART_REASON_CONFIG_UPGRADE_FAIL = 10;
    public static final int OCENGINE_RESTART_REASON_OC_REINSTALL_FAIL = 11;
    public static final int OCENGINE_RESTART_REASON_START_INTENT_NULL = 12;
    public static final int OCENGINE_RESTART_REASON_MSISDN_FAILOVER_END_FAIL = 13;
    public static final int OCENGINE_RESTART_REASON_GET_PACKAGE_INFO_FAIL = 14;
    public static final int OCENGINE_RESTART_REASON_CA_CERT_INSTALL_FAIL = 15;
    public static final int OCENGINE_RESTART_REASON_BY_PROXYSERVICE = 16; // restart of proxy service required

    public OCEngineStateManager() {
    }

    /**
     * A missing file gives an empty array. Each line is split on single spaces or tabs, so two
     * separators in a row produce an empty token, which shifts the four-token grouping for the
     * rest of the file.
     */
    private String[] loadStateEntries() {
        List<String> stateEntries = new ArrayList<String>();
                
        BufferedReader input = null;
        try {
            String inputFile = getStateFilePath();            
            File filePath = new File(inputFile);
            if (filePath.exists()) {
                input = new BufferedReader(new FileReader(filePath));
                String line;
                while ( (line = input.readLine()) != null) {
                    String[] sList = line.split("[ \\t]");
                    stateEntries.addAll(Arrays.asList(sList));
                }
            }
        } catch (IOException e) {
            if (Logger.isError()) logger.error("[RF]: Read operation failed!", e);
        } finally {
            if(input != null) {
                try { input.close(); } catch (IOException ex) {}
            }
        }
        return stateEntries.toArray(new String[0]);

    }

    /**
     * The caller's array must keep the loaded layout, with the header in slots 0 to 4. mkdir
     * creates only the last folder level. FileWriter truncates the file before writing.
     */
    private void saveStateEntries(String[] stateEntries) {
        // write state entries to file
        BufferedWriter output = null;
        try {
            String dirPath = getStateDirPath();
            File dirPathX = new File(dirPath);
            if (!dirPathX.exists()) {
                dirPathX.mkdir();
            }
            
            String outputFile = getStateFilePath();
            File filePathX = new File(outputFile);
            if (Logger.isDebug()) logger.debug("OC state file name : " + outputFile);
            if (!filePathX.exists())
                filePathX.createNewFile();
            
            output = new BufferedWriter(new FileWriter(outputFile));
            // When read back, this header yields exactly the five tokens ("Type", "Id", "State",
            // "Restart", "Reason") that every scan skips by starting at index 5.
            output.write("Type\tId\tState\tRestart Reason");
            output.newLine();
            
            // A trailing group of fewer than four tokens is dropped. For example, with length 13
            // the records at 5 and 9 are written, and the loop then ends at 13.
            for (int i = 5; i < stateEntries.length; i+=4) {
                if (i+3<stateEntries.length) {
                    StringBuffer sbuf  = new StringBuffer();
                    String type = stateEntries[i];
                    String id = stateEntries[i+1];
                    String state = stateEntries[i+2];
                    String reason = stateEntries[i+3];
                    
                    sbuf.append(type).append("\t").append(id).append("\t");
                    sbuf.append(state).append("\t").append(reason);                
                    output.write(sbuf.toString());
                    output.newLine();
                }                        
            }
        } catch (IOException e) {
            if (Logger.isError()) logger.error("[RF]: Write failed", e);
        } finally {
            if (null != output) {

                try {
                    output.close();
                } catch (IOException e) {
                    if (Logger.isWarn()) logger.warn("Exception during close file " + getStateFilePath() + ": " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Resolves to <OC home>/stat/oc.restarts.state.
     */
    private String getStateFilePath() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(getStateDirPath()).append(File.separator)
            .append("oc.restarts.state");
        
        return sbuf.toString();
    }
    
    /**
     * Lives next to the state file; exitFailoverState deletes it.
     */
    private String getRestartLogPath() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(getStateDirPath()).append(File.separator)
        .append("restarts.log");
    
        return sbuf.toString();
    }


    private String getStateDirPath() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(Configuration.getOCHomePath()).append(File.separator)
            .append("stat");
        
        return sbuf.toString();
    }

    /**
     * Returns true if any type "2" record has 1 as the top hex digit of its 16-bit state. For
     * example, "1020" parses to 0x1020, and 0x1020 & 0xf000 = 0x1000 = 4096, so the result is
     * true.
     */
    public boolean isOCEngineInFailover() {
    // returns true if failover was in effect last time, false otherwise
        if (Logger.isDebug()) logger.debug("[isOCEngineInFailover]");
        boolean res = false;
        // Read previous session restart reason
        String[] oldRestartEvents = loadStateEntries();
            
        for (int i = 5; i < oldRestartEvents.length; i+=4) {
            // Only type and state are read here, so a last group that has no reason token is still
            // checked.
            if (i+3>oldRestartEvents.length) {
                break;
            }
            
            String type = oldRestartEvents[i];
            String state = oldRestartEvents[i+2];
            
            if (Logger.isDebug()) logger.debug("[RF]: Type: " + type + " State: " + state);
            
            if (type.trim().equals("2")) {
                // The state is parsed as hexadecimal. A value that is not valid hex throws
                // NumberFormatException out of this method.
                Integer stateValue = Integer.valueOf(Integer.parseInt(state, 16));
                if ((stateValue.intValue() & 0xf000) == 4096) {
                    res = true;
                }
            }
        }
        
        return res;
    }
 
    /**
     * Starts from OCENGINE_RESTART_REASON_OTHER_ABNORMAL. The reason of the last type "3" record
     * whose reason parses as a decimal integer replaces it, and reasons that do not parse are
     * skipped.
     */
    public int getOCEngineLatestRestartReason() {
        // Returns the latest restart reason for OCEngine

        int reason = Integer.valueOf(OCEngineStateManager.OCENGINE_RESTART_REASON_OTHER_ABNORMAL);

        String[] oldRestartEvents = loadStateEntries();

        for (int i = 5; i < oldRestartEvents.length; i+=4) {
            if (i+3>=oldRestartEvents.length) {
                break;
            }
            
            String type = oldRestartEvents[i];
            String rstReason = oldRestartEvents[i+3];

            if (Logger.isTrace()) logger.trace("[RF]: Type: " + type + " Reason: " + rstReason);

            if (type.trim().equals(OC_RESTART_REASON_RECONFIGURE)) {
                try {
                    reason = Integer.parseInt(rstReason);   // Return last value matching the expression
                } catch (NumberFormatException e) {}
            }
        }

        if (Logger.isDebug()) logger.debug("getOCEngineLatestRestartReason, return " + reason);
        return reason;
    }

    /**
     * newRestartEvents is the same array as oldRestartEvents, so edits are made in place. Returns
     * true if at least one state was switched.
     */
    public boolean exitFailoverState(String restartReason) {
    // Clear failover flags

        if (Logger.isDebug()) logger.debug("[exitFailoverState]");
        boolean failover = false;

        String[] oldRestartEvents = loadStateEntries();
        String[] newRestartEvents = oldRestartEvents;

        for (int i = 5; i < oldRestartEvents.length; i+=4) {
            if (i+3>=oldRestartEvents.length) {
                break;
            }
            
            boolean isFailoverReason = false;
            String type = oldRestartEvents[i];
            String state = oldRestartEvents[i+2];
            if (Logger.isDebug()) logger.debug("[RF]: Type: " + type + " State: " + state);
    
            // handle reconfigure
            if (type.trim().equals(String.valueOf(OCEngineStateManager.OCENGINE_RESTART_REASON_FAILOVER))) {
                isFailoverReason = true;
            }
    
            if (!isFailoverReason) {
                // Matches only the exact text "1020". For every record that is not type "3", the
                // reason is overwritten whether or not its state changed.
                if (state.equals("1020")) {
                    newRestartEvents[i+2] = "0010";
                    failover = true;
                }
                newRestartEvents[i+3] = restartReason;
            }
        }
    
        saveStateEntries(newRestartEvents);

        // The restart log is removed after the state file is saved, and a failed delete is only
        // logged.
        String outputFile = getRestartLogPath();
        File filePathX = new File(outputFile);
        if(filePathX.exists()) {
            boolean result = filePathX.delete();
            logger.debug("exit restart failover, delete " + filePathX + " result: " + result);
        }

        return failover;
    }

    public void setRestartExpected() {
    // Set external reboot reason
        if (Logger.isDebug()) logger.debug("[setRestartExpected]");

        String[] oldRestartEvents = loadStateEntries();
        String[] newRestartEvents;

        // save old content except for the CHANGED part
        newRestartEvents = oldRestartEvents;

        // Only type "2" records are changed; all others pass through unchanged to
        // saveStateEntries.
        for (int i = 5; i < oldRestartEvents.length; i+=4) {
            if (i+3>=oldRestartEvents.length) {
                break;
            }
            
            String type = oldRestartEvents[i];
            String state = oldRestartEvents[i+2];            
            if (Logger.isDebug()) logger.debug("[RF]: Type: " + type + " State: " + state);
    
            if (type.trim().equals(String.valueOf(OCEngineStateManager.OCENGINE_RESTART_REASON_FAILOVER))) {
                continue;
            }
            
            // Unlike the type "3" check above, this comparison does not trim, so a type token with
            // surrounding whitespace is skipped.
            if (!type.equals("2")) {
                continue;
            }
    
            if (!state.equals("1020")) {
                newRestartEvents[i+3] = "2"; // OC_RESTART_REASON_UPGRADE
            }
        }
        
        saveStateEntries(newRestartEvents);
    }
}
