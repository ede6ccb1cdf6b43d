/*
 * Reads predefined app lists from asset files that hold one package name per line, and tests
 * whether a package appears in one. The two constants name the asset files for the firewall bypass
 * list and the snooze bypass list.
 */
package com.pelvitec.asimov.ocengine.util;

import android.content.Context;

import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ConfigReader {
    private static final Logger logger = Logger.getLogger(ConfigReader.class);
    
    public static final String CONFIG_BYPASS_FIREWALL = "firewall_predefined_bypass_app.cfg";
    public static final String CONFIG_BYPASS_SNOOZE = "snooze_predefined_bypass_app.cfg";

    /**
     * Each line is added exactly as read, with no trimming, so blank lines become empty entries. A
     * missing or unreadable asset is logged and gives an empty list, or the entries read before
     * the failure.
     */
    public static ArrayList<String> getAppsList(String config, Context context) {
        BufferedReader reader = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(config)));
            String app;
            while (null != (app=reader.readLine())) {
                list.add(app);
                logger.debug("adding app to bypass list " + app);
            }
        } catch (IOException e) {
            logger.error("Cannot read from config file", e);
        }finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error("Cannot close reader", e);
                }
            }
        }

        return list;
    }

    /**
     * Reads the whole asset again on every call and matches by exact string equality.
     */
    public static boolean isAppInList(String config, Context context, String pkgName) {
        return getAppsList(config, context).contains(pkgName);
    }
}
