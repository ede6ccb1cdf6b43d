package com.pelvitec.app;

import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.util.AppInfo;

/**
 * The installed apps as the China-flavour screens look them up.
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    /** The installed app of that package, or null when there is none. */
    public AppInfo getAppInfo(String packageName) {
        String label = Utils.getAppLabel(packageName);
        return label == null ? null : new AppInfo(label);
    }
}
