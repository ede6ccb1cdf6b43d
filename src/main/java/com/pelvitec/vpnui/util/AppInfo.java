package com.pelvitec.vpnui.util;

/**
 * An installed app as the China-flavour screens name it.
 */
public class AppInfo {

    private final String appName;

    public AppInfo(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
