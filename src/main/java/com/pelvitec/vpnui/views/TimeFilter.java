package com.pelvitec.vpnui.views;

/**
 * The time window a statistics or cookie screen covers: the last day, the last week, or the
 * current data plan period (data tab).
 */
public enum TimeFilter {
    LASTDAY, LASTWEEK, PLAN
}
