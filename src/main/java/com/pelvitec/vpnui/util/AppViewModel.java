/*
 * Holds an app's package name and label with two mutable flags, blocked and blockForbidden, and no
 * logic beyond getters and setters.
 */
package com.pelvitec.vpnui.util;

/**
 * Basic app model with user-flow related flags
 */

public class AppViewModel {

    private String packageName;
    private String appLabel;
    private boolean blocked;
    private boolean blockForbidden = false;

    /**
     * blockForbidden stays false with this constructor.
     */
    public AppViewModel(String packageName, String appLabel, boolean blocked) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.blocked = blocked;
    }

    /**
     * The flag parameters come blockForbidden first, then blocked, which is the reverse of the
     * field order, so swapped arguments silently swap the two flags.
     */
    public AppViewModel(String packageName, String appLabel, boolean blockForbidden, boolean blocked) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.blocked = blocked;
        this.blockForbidden = blockForbidden;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public boolean isBlocked() {
        return blocked;
    }
    
    public void setBlocked(boolean blokced) {
        this.blocked = blokced;
    }
    
    public void setBlockForbidden(boolean forbidden) {
        this.blockForbidden = forbidden;
    }
    
    public boolean getBlockForbidden() {
        return blockForbidden;
    }
}
