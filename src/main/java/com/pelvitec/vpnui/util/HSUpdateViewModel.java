/*
 * Holds an update's name, description and install flag behind read-only getters.
 */
package com.pelvitec.vpnui.util;

public class HSUpdateViewModel {
    private String name;
    private String description;
    private boolean needsInstall;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNeedsInstall() {
        return needsInstall;
    }
}
