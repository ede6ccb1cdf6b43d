package com.pelvitec.vpnui.helper;

import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.util.Utils;

/**
 * The names apps are shown by.
 */
public class AppLabelHelper {

    /** The app's label, or its package name when it has none. */
    public static String getLabel(AppOptInfo app) {
        String label = Utils.getAppLabel(app.packageName);
        return label == null ? app.packageName : label;
    }
}
