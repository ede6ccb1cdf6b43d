package com.pelvitec.vpnui.activity;

import com.pelvitec.util.AnalyticsLogger;

/**
 * The China-flavour screens' event tracking: each event goes out at once as a user event
 * (AnalyticsLogger), so there is nothing to dispatch later.
 */
public class Analytics {

    public static void trackEvent(String category, String action) {
        AnalyticsLogger.reportUserEventCRCS(category, action);
    }

    public static void dispatch() {
    }
}
