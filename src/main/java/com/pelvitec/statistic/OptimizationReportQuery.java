/*
 * Reads the table of blocked requests from a caller-supplied SQLiteDatabase and turns its rows
 * into report objects: grouped block events, app names, counts over a time window, per-app totals,
 * day/week/month/summary reports and short top and recent lists. Each query method opens a Cursor,
 * reads it, logs and swallows any exception, closes the cursor in finally, and returns what was
 * gathered (an empty list or zero on failure). The time filters share one rule: startTime > 0 sets
 * a lower bound, and endTime sets an upper bound only when positive and, if a start is given,
 * greater than it. Report SQL is built by buildTimeAndAppClause, wrapped by
 * buildBlockedAdsReportSql, and run by queryBlockedAdsReport, which the two public report methods
 * call.
 */
package com.pelvitec.statistic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.asimov.ocengine.common.BlockDataCountInfo;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class OptimizationReportQuery {
    private static final Logger LOGGER = Logger.getLogger(OptimizationReportQuery.class);

    /**
     * Shared instance returned by getInstance; every query method is static, so the instance holds
     * no state.
     */
    private static OptimizationReportQuery INSTANCE = new OptimizationReportQuery();

    /**
     * Orders groups newest first and breaks time ties by ascending app name. It never returns 0,
     * so the TreeSet in queryDCBlocked keeps every group it is given, even two with the same time
     * and app.
     */
    private static Comparator<BlockDataInfo> TIME_APP_COMPARATOR = new Comparator<BlockDataInfo>() {
        public int compare(BlockDataInfo o1, BlockDataInfo o2) {
            return compareByTimeThenApp(o1, o2);
        }

        public int compareByTimeThenApp(BlockDataInfo o1, BlockDataInfo o2) {
            if (o1.getTime() > o2.getTime()) return -1;
            // Example: both times 5000, names "a" and "b" gives "a".compareTo("b") < 0, so -1 and
            // "a" sorts first; equal names give 1.
            if (o1.getTime() == o2.getTime()) return o1.getAppName().compareTo(o2.getAppName()) >= 0 ? 1 : -1;
            return 1;
        }
    };

    private OptimizationReportQuery() {
    }


    public static OptimizationReportQuery getInstance() {
        return INSTANCE;
    }

    /**
     * Reads at most limit rows, newest first, and merges runs of rows from the same app into one
     * BlockDataInfo, adding each row's category and host to it. A row starts a new group when its
     * app differs or it lies at least briefSameRequestSecond seconds before top.getTime(); the gap
     * is measured from the group's time, not from the previous row. Example with 5 seconds and app
     * A rows at 10000, 8000 and 4000 ms, top.getTime() 10000: 2000 < 5000 merges, 6000 >= 5000
     * starts a new group.
     */
    public static List<BlockDataInfo> queryDCBlocked(SQLiteDatabase database, long limit, int briefSameRequestSecond) {
        List<BlockDataInfo> responseList = new ArrayList<BlockDataInfo>();
        // The comparator, not BlockDataInfo equality, decides order and duplicates here; see
        // TIME_APP_COMPARATOR.
        Set<BlockDataInfo> tmpSorted = new TreeSet<BlockDataInfo>(TIME_APP_COMPARATOR);
        Cursor cursor = null;
        String[] columns = new String[]{
                "app_name",
                "host",
                "data_category",
                "time_stamp"
        };
        try {
            // The limit string "0,limit" is SQLite's offset,count form, so the first limit rows in
            // time-descending order are read. The grouping below relies on this order: rows of one
            // burst must arrive next to each other.
            cursor = database.query(
                    TableDCBlocked.getTableName(),
                    columns,
                    null,
                    null, null, null,
                    "time_stamp" + " DESC" + ", "
                            + "app_name" + " ASC",
                    0 + "," + limit );
            BlockDataInfo top = null;
            while (cursor.moveToNext()) {
                String app_name = cursor.getString(0);
                String host = cursor.getString(1);
                int data_category = cursor.getInt(2);
                long time_stamp = cursor.getLong(3);
                if( Logger.isDebug() ) {
                    LOGGER.debug("queryDCBlocked app: " + app_name + " host: " + host + " type: " + data_category + " time: " + time_stamp);
                }
                // The first row opens the first group; later rows are compared against it.
                if (top == null) {
                    top = new BlockDataInfo(time_stamp, app_name);
                    top.add(data_category, host);
                } else if ((!top.getAppName().equals(app_name)) ||
                        (top.getTime() - time_stamp >= (briefSameRequestSecond * 1000))) {
                    // The finished group is stored before the new one replaces it, so no group is
                    // lost on an app or time change.
                    tmpSorted.add(top);
                    top = new BlockDataInfo(time_stamp, app_name);
                    top.add(data_category, host);
                } else {
                    top.add(data_category, host);
                }
            }
            // The group still open when the cursor ends is stored here; with no rows top stays
            // null and the result is empty.
            if (top != null) {
                tmpSorted.add(top);
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                LOGGER.error("queryDCBlocked error:", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Groups stored before an exception are still returned, since the catch only logs.
        for (BlockDataInfo b : tmpSorted) {
            responseList.add(b);
        }

        return responseList;
    }


    /**
     * Returns one name per distinct app_name, because of the GROUP BY clause; an error returns the
     * names read before it.
     */
    public static List<String> queryDCBlockedApps(SQLiteDatabase database) {
        List<String> appsList = new ArrayList<String>();
        Cursor cursor = null;
        String[] columns = new String[]{
                "app_name"
        };
        try {
            cursor = database.query(
                    TableDCBlocked.getTableName(),
                    columns,
                    null,
                    null,
                    "app_name",
                    null,
                    "time_stamp" + " DESC" + ", "
                            + "app_name" + " ASC",
                    null );

            while (cursor.moveToNext()) {
                appsList.add(cursor.getString(0));
            }
            return appsList;
        } catch (Exception e) {
            if (Logger.isError()) {
                LOGGER.error("queryDCBlockedApps error:", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appsList;
    }


    // query the total ads being blocked during a given time range.
    // if startTime <= 0, no low threshold for time;  if endTime <= 0, no upper threshold for time.
    public static long queryTotalAdsBlocked(
            SQLiteDatabase database,
            long startTime,
            long endTime) {
        Cursor cursor = null;
        long totalBlockedAds = 0;
        // count(app_name) counts the matching rows whose app_name is not NULL.
        String sql = "SELECT count(" + "app_name" +
                ") from " + TableDCBlocked.getTableName() + " ";

        String[] selectionArgs = null;
        // Example: startTime 1000 and endTime 500 fails endTime > startTime, so only "time_stamp
        // >=1000" is used and endTime is dropped.
        if (startTime > 0) {
            if (endTime > startTime) {
                sql += "WHERE " +
                        "time_stamp" + " >=? and " +
                        "time_stamp" + " <?";
                selectionArgs = new String[]{
                        "" + startTime,
                        "" + endTime
                };
            } else {
                sql += "WHERE " +
                        "time_stamp" + " >=?";
                selectionArgs = new String[]{
                        "" + startTime
                };
            }
        } else if (endTime > 0) {
            // Reached only when startTime <= 0, so the window is open at the bottom and ends
            // before endTime.
            sql += "WHERE " + "time_stamp"
                    + " <?";
            selectionArgs = new String[]{
                    "" + endTime
            };
        }

        if( Logger.isDebug()) {
            LOGGER.debug("sql for AD count info is :"+sql);
        }

        try {
            // Bounds are bound as strings through the ? placeholders; selectionArgs stays null
            // when neither bound applies.
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                totalBlockedAds = cursor.getLong(0);
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                LOGGER.error("query total bytes failed with error", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalBlockedAds;
    }

    // query the total ads being blocked for a given app during a given time range.
    // if startTime <= 0, no low threshold for time;  if endTime <= 0, no upper threshold for time.
    // if packageName is not null, return the results for the given packageName
    // if packgeName is null, return the results for all the apps which have ads being blocked.
    public static long queryTotalAdsBlocked(
            SQLiteDatabase database,
            String packageName,
            long startTime,
            long endTime) {
        Cursor cursor = null;
        long totalBlockedAds = 0;
        String sql = "SELECT count(" + "app_name" +
                ") from " + TableDCBlocked.getTableName() + " ";

        String[] selectionArgs = null;
        if (startTime > 0) {
            if (endTime > startTime) {
                sql += "WHERE " +
                        "time_stamp" + " >=? and " +
                        "time_stamp" + " <?";
                selectionArgs = new String[]{
                        "" + startTime,
                        "" + endTime
                };
            } else {
                sql += "WHERE " +
                        "time_stamp" + " >=?";
                selectionArgs = new String[]{
                        "" + startTime
                };
            }
        } else if (endTime > 0) {
            sql += "WHERE " + "time_stamp"
                    + " <?";
            selectionArgs = new String[]{
                    "" + endTime
            };
        }

        // An empty packageName is treated like null, so no app filter is added and every app is
        // counted.
        if (packageName != null && !packageName.isEmpty()) {
            // bind the package name as an argument, after the time arguments
            sql += (selectionArgs != null ? " AND " : "WHERE ") +
                    "app_name" + " IN (?)";
            // The package name must be the last argument because its ? is appended after the time
            // placeholders. Example: start 1000, end 2000, "x" gives args {"1000", "2000", "x"};
            // with no time bounds a one-slot array holds only the name.
            String[] args = selectionArgs != null
                    ? Arrays.copyOf(selectionArgs, selectionArgs.length + 1) : new String[1];
            args[args.length - 1] = packageName;
            selectionArgs = args;
        }

        if( Logger.isDebug()) {
            LOGGER.debug("sql for AD count info is :"+sql);
        }

        try {
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                totalBlockedAds = cursor.getLong(0);
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                LOGGER.error("query total bytes failed with error", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalBlockedAds;

    }


    /**
     * Returns one BlockDataCountInfo per app within the window, carrying its row count and its
     * latest time_stamp.
     */
    public static List<BlockDataCountInfo> queryAppsADCountInfo(
            SQLiteDatabase database,
            long startTime,
            long endTime){
        Cursor cursor = null;
        List<BlockDataCountInfo> res = new ArrayList<BlockDataCountInfo>();
        String sql = "SELECT " + "app_name" + ","
                + "count(" + "app_name" + ") , "
                + "max(" + "time_stamp" + ")"
                + " from " + TableDCBlocked.getTableName() + " ";

        String[] selectionArgs = null;
        if (startTime > 0) {
            if (endTime > startTime) {
                sql += "WHERE " +
                        "time_stamp" + " >=? and " +
                        "time_stamp" + " <?";
                selectionArgs = new String[]{
                        "" + startTime,
                        "" + endTime
                };
            } else {
                sql += "WHERE " +
                        "time_stamp" + " >=?";
                selectionArgs = new String[]{
                        "" + startTime
                };
            }
        } else if (endTime > 0) {
            sql += "WHERE " + "time_stamp"
                    + " <?";
            selectionArgs = new String[]{
                    "" + endTime
            };
        }

        // GROUP BY is appended after the optional WHERE clause, since SQL requires that order.
        sql += " GROUP by " + "app_name" + " ";

        if( Logger.isDebug()) {
            LOGGER.debug("sql for AD count info is :"+sql);
        }

        try {
            cursor = database.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String appName = cursor.getString(0);
                    long totalBlocked = cursor.getLong(1);
                    long recentTime = cursor.getLong(2);
                    res.add(new BlockDataCountInfo(appName, totalBlocked, recentTime));
                }
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                LOGGER.error("query total bytes failed with error", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Returns the count and latest time_stamp of the rows for appName; the object created below,
     * with a null name and zeros, is what comes back when the query yields no row or fails.
     */
    public static BlockDataCountInfo getAppTotalAdsBlocked(
            SQLiteDatabase database,
            String appName
            ) {
        Cursor cursor = null;
        BlockDataCountInfo res = new BlockDataCountInfo(null, 0L, 0L);
        List<BlockDataCountInfo> res0 = new ArrayList<BlockDataCountInfo>();
        String sql = "SELECT " + "app_name" + ","
                + "count(" + "app_name" + ") , "
                + "max(" + "time_stamp" + ")"
                + " from " + TableDCBlocked.getTableName() + " ";

        sql += "WHERE " +
                "app_name" + " = ?";

        if( Logger.isDebug()) {
            LOGGER.debug("sql for AD count info is :"+sql);
        }

        try {
            // With a null appName no argument array is passed for the ? placeholder.
            cursor = database.rawQuery(sql, appName == null ? null : new String[]{appName});
            if (cursor != null && cursor.moveToFirst()) {
                String appName0 = cursor.getString(0);
                long totalBlocked = cursor.getLong(1);
                long recentTime = cursor.getLong(2);
                res = new BlockDataCountInfo(appName0, totalBlocked, recentTime);
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                LOGGER.error("query total bytes failed with error", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }



    /*
       This method builds the query string for filtering on time interval and the specified
       list of apps using the SQL clause
       Syntax:
       WHERE time_stamp >=startTime AND time_stamp < endTime AND app_name IN ('pkg1','pkg2',...,'pkgN')
       Arguments:
           startTime - start time in Unix time format (milliseconds)
           endTime - end time in Unix time format (milliseconds)
           perApp -  if true then app clause is built,else not
           packages - A list of packages for which the query would be done.
       Return value:
           A string representing the SQL clause for filtering the blocked ads query on time interval and apps
    */
    private static String buildTimeAndAppClause(long startTime, long endTime, boolean perApp, List<String> packages) {
        // Values are formatted straight into the SQL text rather than bound, so
        // queryBlockedAdsReport runs it with null arguments. Locale.ENGLISH keeps the digits
        // ASCII. Example: start 1000, end 2000, packages ["a", "b'c"] gives " WHERE time_stamp
        // >=1000 AND time_stamp <2000 AND app_name IN ('a','b''c')". With no bounds and no
        // packages only the leading space is returned.
        boolean where = false;
        // WHERE time_stamp >=startTime AND time_stamp
        // < endTime AND app_name IN ('pkg1','pkg2',...,'pkgN')
        StringBuffer queryClause = new StringBuffer(" ");
        if (startTime > 0) {
            if (endTime > startTime)   {
                queryClause.append(String.format(Locale.ENGLISH,"WHERE time_stamp >=%d AND time_stamp <%d",
                        startTime, endTime));
                where = true;
            } else {
                queryClause.append(String.format(Locale.ENGLISH,"WHERE time_stamp >=%d", startTime));
                where = true;
            }
        } else if (endTime > 0) {
            queryClause.append(String.format(Locale.ENGLISH,"WHERE time_stamp <%d", endTime));
            where = true;
        }
        // The app filter applies only when perApp is true and the list holds at least one entry;
        // otherwise all apps match.
        if(perApp && packages != null && !packages.isEmpty()) {
            if (where)
                queryClause.append(" AND " + "app_name" + " IN (");
            else
                queryClause.append(" WHERE " + "app_name" + " IN (");
            for (String pkg : packages) {
                // escape single quotes so the package name stays a string literal
                queryClause.append(String.format("'%s',", String.valueOf(pkg).replace("'", "''")));
            }
            // Removes the comma left after the last package; the loop ran at least once because
            // the list is non-empty here.
            queryClause.deleteCharAt(queryClause.length() - 1);
            queryClause.append(")");
        }
        return queryClause.toString();
    }


    /*
       This method builds the query string for the blocked ads report
       Arguments:
           startTime - start time in Unix time format (milliseconds)
           endTime - end time in Unix time format (milliseconds)
           reportType - 1:         Daily table, we query time stamps for
                        each day and the number blocked ads per day.
                        2:         Weekly table, we query time stamps for
                        each week and the number blocked ads per week.
                        3:         Monthly table, we query time stamps for
                        each month and the number blocked ads per month.
                        4:         Summary table, we query total ADs
           perApp -  true for per-app, false for all apps.
           packages - A list of packages for which the query would be done.
       Return value:
           The SQL query string, or null for an unknown report type
    */
    private static String buildBlockedAdsReportSql(
            long startTime,
            long endTime,
            int reportType,
            boolean perApp,
            List<String> packages ) {

        // The columns must stay in the order queryBlockedAdsReport reads them: count, a yyyy-MM-dd
        // date string, then app_name when perApp.
        String sqlForBlockedAdsReport = "";
        // Constant date used as the date column for the summary type, so a summary row parses to
        // the epoch date.
        String formatChar = "'1970-01-01'";

        switch (reportType) {
            case 1://daily
            case 2://weekly
            case 3: // monthly
                // __TIME_STRING__ becomes the UTC date of a row, the value returned as the date
                // column. __TIME_STRING_VAL__ becomes the grouping key valTime, whose form depends
                // on the report type.
                sqlForBlockedAdsReport =
                        (perApp ?
                                "SELECT " + "COUNT(" + "app_name" + "),"
                                        + "__TIME_STRING__,"
                                        + "app_name" + ","
                                :
                                "SELECT " + "COUNT(" + "app_name" + "),"
                                        + "__TIME_STRING__,") +
                                "__TIME_STRING_VAL__ as valTime" +
                                " FROM " + "dcBlocked" +
                                buildTimeAndAppClause(startTime,endTime,perApp,packages)   +
                                " GROUP BY valTime ";
                if (perApp) {
                    sqlForBlockedAdsReport += ("," + "app_name");
                }

                // This first replacement leaves __TIME_STRING_VAL__ intact because that token does
                // not contain "__TIME_STRING__"; a token renamed so that one contains the other
                // would break the output. replaceAll reads its replacement as a regex replacement,
                // so a "$" or "\" there would be special.
                sqlForBlockedAdsReport = sqlForBlockedAdsReport.replaceAll("__TIME_STRING__",
                        "date(" + "time_stamp" + "/1000, 'unixepoch')"  );

                // Example for time_stamp 86400000: daily key "1970-01-02"; weekly key strftime %W,
                // the week number of the year (00 to 53) with no year part; monthly key "1970-01".
                sqlForBlockedAdsReport = sqlForBlockedAdsReport.replaceAll("__TIME_STRING_VAL__",
                        reportType == 1  ? "date(" + "time_stamp" + "/1000, 'unixepoch')"  :  // select the day entries
                                reportType == 2 ? "strftime('%W',"+ "time_stamp" + "/1000,'unixepoch')" :  // select the week entries
                                        reportType == 3 ? "strftime('%Y-%m'," + "time_stamp" + "/1000,'unixepoch')" :  // select the month entries
                                                "" );
                break;

            case 4: //summary
                // The summary has no time grouping; without perApp it is a single total row, with
                // perApp one row per app.
                sqlForBlockedAdsReport = "SELECT " + "COUNT(" + "app_name" + "), " +
                        formatChar;
                if (perApp) {
                    sqlForBlockedAdsReport += ("," + "app_name");
                }

                sqlForBlockedAdsReport += " FROM "  + "dcBlocked" +
                        buildTimeAndAppClause(startTime,endTime,perApp,packages);

                if (perApp) {
                    sqlForBlockedAdsReport += (" GROUP BY " + "app_name");
                }

                break;

            default:
                LOGGER.error("Unknown report type.");
                // An unknown report type returns null instead of SQL text.
                return null;
        }
        LOGGER.debug(String.format("sqlForBlockedAdsReport for type(%d),sql is %s",reportType,sqlForBlockedAdsReport));
        return sqlForBlockedAdsReport;
    }


   private static List<BlockDataCountInfo> queryBlockedAdsReport(
            SQLiteDatabase database,
            long startTime,
            long endTime,
            int reportType,
            boolean perApp,
            List<String> packages
    ){
        Cursor cursor = null;
        List<BlockDataCountInfo> res = new ArrayList<BlockDataCountInfo>();
        // The SQL comes from buildBlockedAdsReportSql, with every value already inlined, so
        // rawQuery gets no arguments.
        String sql = buildBlockedAdsReportSql(startTime,endTime,reportType,perApp,packages);

        LOGGER.debug("getBlockedAdsReportExec,perApp:"+perApp);

        try {
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                LOGGER.debug("cursor == null: ");
            }else {
                LOGGER.debug("find data for type :"+reportType);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long totalBlocked = cursor.getLong(0);
                    // For the time reports this is the UTC date of a row in the group; for the
                    // summary it is the constant '1970-01-01'.
                    String dateStr = cursor.getString(1);
                    String appName = null;
                    if (perApp) {
                        appName = cursor.getString(2);
                    }
                    // This format uses the default time zone, whereas the SQL dates are UTC, so
                    // the resulting millis depend on the device zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The returned Date is ignored; the parsed value is read back from the
                    // format's Calendar on the next line.
                    simpleDateFormat.parse(dateStr);
                    // The value is kept in milliseconds. With a UTC default time zone,
                    // "1970-01-02" gives 86,400,000 ms.
                    long res1 =
                            simpleDateFormat.getCalendar().getTimeInMillis();

                    res.add(new BlockDataCountInfo(appName, totalBlocked,res1));
                }
            }
        } catch (Exception e) {
            LOGGER.error("query blocked ads failed with error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
   }

   /**
    * Report over all apps: no package filter, and each entry's app name is null.
    */
   public static List<BlockDataCountInfo> getBlockedAdsReport(
           SQLiteDatabase database,
           long startTime,
           long endTime,
           int reportType
   ){
        return queryBlockedAdsReport(database, startTime, endTime, reportType, false, null);
   }

    /**
     * Per-app report: each row carries its app name. With a null or empty packages list no app
     * filter is added, but rows are still split per app.
     */
    public static List<BlockDataCountInfo> getBlockedAdsReportForApps(
            SQLiteDatabase database,
            List<String> packages,
            long startTime,
            long endTime,
            int reportType
    ){
        return queryBlockedAdsReport(database, startTime, endTime, reportType, true, packages);
    }

    /**
     * Lists apps by descending number of blocked rows, with time set to 0 in each entry. The size
     * check runs after each add, so up to 11 entries are returned: the 11th add makes the size 11
     * > 10 and stops the loop.
     */
    public static List<BlockDataCountInfo> getBlockedAdsTop(
            SQLiteDatabase database){
        Cursor cursor = null;
        List<BlockDataCountInfo> res = new ArrayList<BlockDataCountInfo>();
        String sql = "SELECT " + "app_name" + ","
                + "COUNT(" + "app_name" + ")"
                + " FROM "  + "dcBlocked" +" "
                + "GROUP BY " + "app_name" + " ";
        sql += "ORDER BY "+"COUNT(" + "app_name" + ")"+" DESC ";

        LOGGER.debug("getBlockedAdsTop,sql is "+sql);

        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String appName = cursor.getString(0);
                    long totalBlocked = cursor.getLong(1);
                    res.add(new BlockDataCountInfo(appName, totalBlocked,0));
                    if(res.size() > 10 ){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("query blocked ads failed with error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Lists the newest blocked rows as app and time pairs, with the count set to 0. Because the
     * check follows the add, up to 21 entries are returned.
     */
    public static List<BlockDataCountInfo> getRecentBlockedAds(
            SQLiteDatabase database
    ){
        Cursor cursor = null;
        List<BlockDataCountInfo> res = new ArrayList<BlockDataCountInfo>();
        String sql = "SELECT " + "app_name" + ","
           + "time_stamp"
           + " FROM "  + "dcBlocked" +" ";
        sql += "ORDER BY "+ "time_stamp" +" DESC ";

        LOGGER.debug("getRecentBlockedAds,sql is "+sql);

        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String appName = cursor.getString(0);
                    long timeStamp = cursor.getLong(1);
                    res.add(new BlockDataCountInfo(appName, 0, timeStamp));
                    if(res.size() > 20 ){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("query blocked ads failed with error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

}
