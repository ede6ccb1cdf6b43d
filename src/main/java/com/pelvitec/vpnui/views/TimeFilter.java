package com.pelvitec.vpnui.views;

/**
 * The time window a statistics or cookie screen covers: the last day or the last week.
 */
public enum TimeFilter {
    LASTDAY, LASTWEEK
}
