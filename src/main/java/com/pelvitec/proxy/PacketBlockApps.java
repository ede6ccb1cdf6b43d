/*
 * Keeps a set of installed app package names mapped to their uids, loaded from a one-name-per-line
 * text file when constructed and written back to that file after each edit through this class's
 * edit methods. The constructor calls loadApps, which reads the file, resolves each name to a uid
 * through the package manager, drops names that are not installed, and then sets the initialized
 * flag. getApps, getBlockedUids, resetApps, editApp and clearApps return null or do nothing while
 * that flag is false. resetApps, editApp and clearApps each rewrite the whole file through
 * persistApps, while updateApp and removeApp change only memory.
 */
package com.pelvitec.proxy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PacketBlockApps {
    private static final Logger log = Logger.getLogger(PacketBlockApps.class);

    private PackageManager packageManager = null;
    /**
     * Written true only as the last step of loadApps; being volatile, a thread that reads true
     * also sees the map contents stored before it.
     */
    private volatile boolean initialized = false;
    private String fileName = null;
    // app package name -> uid
    private Map<String, Integer> appUids = new ConcurrentHashMap<String, Integer>();//mapping between the app and its corresponding uid

    public PacketBlockApps(Context context, String fileName) {
        log.debug("started PacketBlockApps");
        this.packageManager = context.getPackageManager();
        this.fileName = fileName;
        this.loadApps();
    }

    // check if the package name is in apps
    public boolean hasApp(String packageName) {
        // A null name returns false before the map is touched, since ConcurrentHashMap rejects
        // null keys.
        return packageName != null &&
            !appUids.isEmpty() &&
            appUids.containsKey(packageName);
    }

    public Set<String> getApps() {
        if (!initialized) {
            log.info("apps has not been initialized");
            return null;
        }

        log.trace("list has " + appUids.size() + " apps");
        // Returns the live key view of the map, not a copy, so later edits show through it and
        // persistApps iterates it directly.
        return appUids.keySet();
    }

    public void updateApp(String packageName, int uid) {
        // No installed check and no file write: the change lives only in memory until a later
        // persistApps; a null name throws, as ConcurrentHashMap rejects null keys.
        appUids.put(packageName, uid);
    }

    public void removeApp(String packageName) {
        appUids.remove(packageName);
    }

    private void replaceApps(Map<String, Integer> apps) {
        // Replaces contents in place rather than assigning a new map, so a key view already
        // returned by getApps keeps following the current set.
        appUids.clear();
        appUids.putAll(apps);
    }

    public int[] getBlockedUids() {
        if (!initialized) {
            log.info("apps has not been initialized");
            return null;
        }

        // fill apps
        int[] uids = null;
        // Copies the values once so the array is sized from one snapshot; with two apps mapped to
        // uids 10123 and 10150 the result has length 2, in map iteration order, and duplicate uids
        // are kept.
        List<Integer> values = new ArrayList<Integer>(appUids.values());
        if (values.size() > 0) {
            uids = new int[values.size()];
            int i = 0;
            for (Integer uid : values) {
                uids[i] = uid;
                i++;
            }

            log.trace("blocked uids with length:" + uids.length);
        } else {
            // no user apps, log
            log.trace("no blocked uid now");
        }

        // An empty map yields null rather than an empty array, so callers get null both before
        // initialization and when nothing is blocked.
        return uids;
    }

    /**
     * load the packages from file
     */
    private void loadApps() {
        log.debug("load user apps from " + this.fileName);

        // read from configuration
        List<String> apps = new ArrayList<String>();

        // open file
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(this.fileName));
            // readApps closes the reader itself in its finally block.
            readApps(reader, apps);
        } catch (FileNotFoundException e) {
            log.info("no user apps file found");
        }

        // init
        final Map<String, Integer> userApps = new HashMap<String, Integer>();
        for (String packageName : apps) {
            // check if application installed
            Integer uid = getAppUid(packageName);
            // Names of apps not installed are dropped here, so they also leave the file at the
            // next persistApps.
            if (uid != null) {
                userApps.put(packageName, uid);
            } else {
                // app not installed, log
                log.debug("init failed for " + packageName + " because app is not installed");
            }
        }

        // fill apps
        replaceApps(userApps);
        log.debug("load " + appUids.size() + " user apps");
        // Reached even when the file was missing or a read failed part way.
        initialized = true;
    }

    // returns the uid of the installed package, or null if it is not installed
    private Integer getAppUid(String packageName) {
        Integer uid = null;
        ApplicationInfo appInfo = null;
        try {
            // Flags 0 requests no extra metadata; only the uid is read from the result.
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            log.error("app not found on device: " + packageName);
            appInfo = null;
        }
        if (appInfo != null) {
            uid = appInfo.uid;
        }

        return uid;
    }

    private void readApps(BufferedReader reader, List<String> userList) {
        try {
            String packageName;
            while ((packageName = reader.readLine()) != null) {
                // Each line is taken whole as a package name, blank lines and surrounding spaces
                // included; an IOException mid-file keeps the names read so far.
                userList.add(packageName);
                log.trace("loaded pkt blocked app " + packageName);
            }
        } catch (IOException e) {
            log.error("package load failed ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error("failed to close reader ", e);
                }
            }
        }
    }

    void persistApps() {
        log.debug("persist user apps to " + this.fileName);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(fileName));
            // FileWriter truncates the file first, so the file is rewritten from the current key
            // set; a write error part way leaves only the names written before it.
            for (String packageName : getApps()) {
                writer.write(packageName);
                writer.newLine();
            }
            writer.flush();
        } catch(IOException e) {
            log.error("failed to write data", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    log.error("failed to close writer", e);
                }
            }
        }
    }

    void resetApps(List<String> apps) {
        if (!initialized) {
            log.info("apps has not been initialized");
            return;
        }

        // init
        final Map<String, Integer> userApps = new HashMap<String, Integer>();
        // Builds the new mapping completely before replacing the old one, so uninstalled names are
        // skipped and every app not in the list is dropped.
        for (String packageName : apps) {
            // check if application installed
            Integer uid = getAppUid(packageName);
            if (uid != null) {
                userApps.put(packageName, uid);
            } else {
                // app not installed, log
                log.warn("resetApps failed for " + packageName + " because app is not installed");
            }
        }

        // fill apps
        replaceApps(userApps);
        // update persist file
        persistApps();
    }

    /**
     * block true adds or refreshes the stored uid, false removes the entry; both require the app
     * to be installed, so an uninstalled app's entry cannot be removed here.
     */
    void editApp(String packageName, boolean block) {
        if (!initialized) {
            log.info("apps has not been initialized");
            return;
        }

        Integer uid = getAppUid(packageName);
        if (uid == null) {
            log.warn("try to edit one application not installed");
            return;
        }

        // handle
        if (block) {
            updateApp(packageName, uid);
        } else {
            removeApp(packageName);
        }
        // update persist file
        persistApps();
    }

    public void clearApps() {
        if (!initialized) {
            log.info("apps has not been initialized");
            return;
        }

        // Empties the map, then persistApps leaves an empty file.
        appUids.clear();
        persistApps();
    }
}
