/*
 * Keeps two lists of package names that are bypassed. One is a fixed list built from the app's own
 * package plus each line of an asset file. The other is a user list read from a file under the
 * configuration home path and rewritten to it. The single instance is built when the class
 * initializes, and it loads the fixed list first so that loading the user list can drop any entry
 * that is also fixed. After that, setAppBypass changes only the user list and rewrites its file on
 * each real change, while the queries check both lists.
 */
package com.pelvitec.proxy;

import android.content.res.AssetManager;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manage apps to be bypassed.
 * First it tries to bypass all apps in disallowed apps in the asset.
 * Second it tries to bypass specified apps from users
 *     bypass apps are preserved in a file in OC folder.
 *
 */
public class BypassAppManager {
    private static final Logger mLogger = Logger.getLogger(BypassAppManager.class);
    /**
     * Created eagerly during class initialization, so the asset and file reads in the constructor
     * run the first time this class is touched, and Z7Shared.context must already be set by then.
     */
    private static BypassAppManager instance_ = new BypassAppManager();    

    /*
     * File name for predefined disallowed application lists 
     */
    private static final String PREDEFINED_DISALLOWED_APP_FILE = "disallowed_app_list.cfg";
    /*
     * File name for user selected application to bypass
     */
    private static final String BYPASS_APPS_FILE = "bypass_apps_list.cfg";
    /*
     * Bypass apps from predefined list.
     * These apps cannot be disallowed thru UI.
     */
    private List<String> predefinedApps = new ArrayList<String>();

    /*
     * bypass apps set by users from the UI.
     */
    private List<String> userApps = new ArrayList<String>();

    /*
     * Packages that allowed to use vpn when device is in Doze.
     */
    private static final String[] mVpnAllowedAppInDoze = new String[]{
            "com.google.android.youtube"
    };
    
    /**
     * Returns the eagerly built instance; the JVM runs class initialization once, so no locking is
     * needed here.
     */
    public static BypassAppManager getInstance() {
        return instance_;
    }
    
    private BypassAppManager() {
        // The order matters: loadUserApps removes entries found in predefinedApps, so the fixed
        // list must already be loaded.
        loadPredefinedApps();
        loadUserApps();
    }

    /**
     * Rewrites the whole user file with one package per line, so the file always mirrors userApps;
     * if the file cannot be opened, the error is logged and the in-memory change stays.
     */
    private void saveUserApps() {
        mLogger.debug("persist user apps " + userApps.size());
        String file_path =  Configuration.getOCHomePath() + File.separator + BYPASS_APPS_FILE;
        BufferedWriter buffered_writer; 
        try {
            // FileWriter without the append flag truncates the file, so removed packages disappear
            // from it; saveAppsTo closes this writer.
            buffered_writer = new BufferedWriter(new FileWriter(file_path));
            saveAppsTo(buffered_writer, userApps);
        } catch (IOException e) {
            mLogger.error("bypass configure file cannot be opened:" + BYPASS_APPS_FILE, e);
        }
    }
    
    private void loadUserApps() {
        mLogger.debug("load user apps from " + BYPASS_APPS_FILE);
        // Clearing first makes a reload replace the list instead of appending to it.
        userApps.clear();        
        String file_path =  Configuration.getOCHomePath() + File.separator + BYPASS_APPS_FILE;
        BufferedReader buffered_reader;
        
        try {
            // A missing file only logs and leaves the user list empty; read errors are handled
            // inside loadAppsFrom.
            buffered_reader = new BufferedReader(new FileReader(file_path));
            loadAppsFrom(buffered_reader, userApps);            
            mLogger.info("loaded user apps " + userApps.size());
            
            // Remove the package if it's also pre-defined
            Iterator<String> it = userApps.iterator();
            while (it.hasNext()) {
                String packageName = it.next();
                // For example, if the file holds "a" and "b" and "b" is predefined, userApps ends
                // as ["a"]; removing through the iterator avoids a
                // ConcurrentModificationException.
                if (predefinedApps.contains(packageName)) {
                    it.remove();
                }
            }
            mLogger.debug("adjusted to " + userApps.size() + " after removing predefined");
        } catch (FileNotFoundException e) {
            mLogger.info("no user apps file found");
        }
    }

    /**
     * Load disallowed applications from asset
     * The format is one package name per line.
     */
    private void loadPredefinedApps() {
        mLogger.debug("load predefined apps from " + PREDEFINED_DISALLOWED_APP_FILE);
        predefinedApps.clear();
        // The app's own package is always added first, so it stays bypassed and not editable even
        // when the asset is missing or empty.
        predefinedApps.add(Z7Shared.context.getPackageName());
        
        AssetManager am = Z7Shared.context.getApplicationContext().getAssets();
        BufferedReader reader;
        try {
            InputStream is = am.open(PREDEFINED_DISALLOWED_APP_FILE);
            reader = new BufferedReader(new InputStreamReader(is));
        } catch (IOException e) {
            mLogger.error("predefined disallowed_app_list cannot be found ", e);
            // If the asset cannot be opened, the fixed list holds only the app's own package.
            return;
        }
        loadAppsFrom(reader, predefinedApps);
        mLogger.info("loaded predefined apps " + predefinedApps.size());
    }

    /**
     * Always closes the writer, even after an error, so the caller must not reuse it; a write
     * error stops the loop, and the file keeps only the lines written before it.
     */
    private void saveAppsTo(BufferedWriter bw, List<String> apps) {
        try {
            Iterator<String> it = apps.iterator();
            while (it.hasNext()) {
                bw.write(it.next());
                bw.newLine();
            }
        } catch (IOException e) {
            mLogger.error("Can't write to file", e);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                mLogger.error("failed to close writer", e);
            }
        }
    }
    
    /**
     * Appends each line exactly as read, with no trimming and no removal of duplicates (blank
     * lines become empty strings), then closes the reader; on a read error the lines read so far
     * are kept.
     */
    private void loadAppsFrom(BufferedReader br, List<String> apps) {
        try {
            String hit;
            while ((hit = br.readLine()) != null) {
                apps.add(hit);
            }
        } catch (IOException e) {
            mLogger.error("package load failed ", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                mLogger.error("failed to close reader ", e);
            }
        }
    }
    
    
    /**
     * Set a package to be bypassed
     * @param packageName
     */
    public void setAppBypass(String packageName, boolean bypass) {
        // Fixed packages are refused with a warning, and neither the list nor the file changes.
        if (predefinedApps.contains(packageName)) {
            mLogger.warn("predefined bypass app cannot be edited: " + packageName);
        } else {
            // Requests that would not change the list return early, so the file is written only on
            // a real add or remove.
            if (bypass) {
                if (userApps.contains(packageName)) {
                    mLogger.debug("app has been bypassed already: " + packageName);
                    return;
                }
                
                userApps.add(packageName);
            } else {
                if (!userApps.contains(packageName)) {
                    mLogger.debug("app has not been bypassed before: " + packageName);
                    return;
                }
                
                // remove(Object) drops the first matching entry; duplicates can only come from the
                // file, since add here is guarded by contains.
                userApps.remove(packageName);
            }
            
            saveUserApps();
        }
    }
    
    /**
     * Is the package being bypassed
     * @param packageName
     */
    public boolean isAppBypassed(String packageName) {
        // A package counts as bypassed if either list holds it.
        return (predefinedApps.contains(packageName) ||
                userApps.contains(packageName));
    }
    
    /**
     * Depends only on the fixed list, so a package that is in neither list is still editable.
     */
    public boolean isAppBypassEditable(String packageName) {
        return !predefinedApps.contains(packageName);
    }
    
    /**
     * Returns the internal list itself, so changes made by a caller alter the manager's state and
     * are not saved to any file.
     */
    public List<String> getPredefinedApps() {
        return predefinedApps;
    }

    /**
     * Returns the live user list; edits through it skip saveUserApps and the predefined check.
     */
    public List<String> getUserApps() {
        return userApps;
    }
    
    /**
     * Returns the internal array, so a caller can overwrite its entries.
     */
    public String[] getVpnAllowedAppInDoze() {
        return mVpnAllowedAppInDoze;
    }
}
