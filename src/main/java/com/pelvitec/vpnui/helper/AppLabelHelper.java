package com.pelvitec.vpnui.helper;

import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.client.core.Z7Shared;

/**
 * The names apps are shown by.
 */
public class AppLabelHelper {

    /** The app's label, or its package name when it has none. */
    public static String getLabel(AppOptInfo app) {
        return Utils.getAppName(Z7Shared.context, app.packageName);
    }
}
