/*
 * Holds naming, version and retention constants for the statistics database, and DCBlockedT, a
 * plain record whose fields match the blocked-request columns read by OptimizationReportQuery.
 */
package com.pelvitec.statistic;

public class StatisticDBAPI {
    /*************************************************
     * Database constants.
     ************************************************/
    public static final String DATABASE_NAME = "statisticManager";
    public static final int DATABASE_VERSION = 19;

    public static final int DATABASE_KEEP_IN_DAYS = 31;

    public static class DCBlockedT {
        long timeStamp;
        int dataCategory;
        String appName;
        String host;
        int count;
    }
}
