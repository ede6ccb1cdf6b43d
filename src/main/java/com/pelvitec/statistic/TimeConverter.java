package com.pelvitec.statistic;

import com.pelvitec.util.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * Every method except getClockTime() works in the default time zone and locale through
 * Calendar.getInstance(). getClockTime() uses plain epoch arithmetic instead.
 */
public class TimeConverter {

    public static final long MILLISECONDS_IN_HOUR = 1 * 60 * 60 * 1000;
    public static final long MILLISECONDS_IN_MINUTE = 1 * 60 * 1000;
    /**
     * Computed in int arithmetic and then widened. 86,400,000 fits in an int.
     */
    public static final long MILLISECONDS_IN_ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long MILLISECONDS_IN_ONE_WEEK = MILLISECONDS_IN_ONE_DAY * 7;

    
    private static final Logger m_logger = Logger.getLogger( TimeConverter.class );
    /**
     * A helper function to convert local time to Unix time.
     * @param month starts from 1
     * @param day starts from 1
     */
    public static long localTimetoUnixTime( int year, int month, int day, int hour, int minute, int second ){
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so month 1 maps to 0.
        calendar.set( year, month - 1, day, hour, minute, second );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTimeInMillis();
    }
        
    /**
     * return the time truncated to the granularity of hour
     */
    public static long getClockTime(long originTime, boolean print) {
        // Truncates on epoch hour boundaries, for example 5,400,000 becomes 3,600,000. In zones
        // whose offset is not a whole number of hours, this differs from the local start of the
        // hour.
        long ret = originTime - (originTime % MILLISECONDS_IN_HOUR);
        if(print && Logger.isDebug()){
            m_logger.debug("convert Clock Time from: " + originTime + "/" + new Date(originTime)
                    + " to: " + ret + "/" + new Date(ret));
        }
        return ret;
    }
    
    /**
     * return the start of the day in local time
     */
    public static long getDayTime(long currentTime, boolean print ){
        
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ret = calendar.getTimeInMillis();
        if( print && Logger.isDebug()){
            m_logger.debug("convert Day Time from: " + currentTime + "/" + new Date(currentTime)
                    + " to: " + ret + "/" + new Date(ret));
        }
        return ret;
    }
    
    /**
     * given a time, return the first day of the week
     */
    public static long getWeekStartTime(long currentTime, boolean print){
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // Weeks are taken to start on Sunday whatever the default locale, so setting SUNDAY
        // yields the Sunday on or before the given day.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ret = calendar.getTimeInMillis();
        if( print  && Logger.isDebug()){
            m_logger.debug("convert Day Time from: " + currentTime + "/" + new Date(currentTime)
                    + " to: " + ret + "/" + new Date(ret));
        }
        return ret;
    }
     

    /**
     * given a time, return the first day of the month
     */
    public static long getMonthStartTime(long currentTime, boolean print){
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ret = calendar.getTimeInMillis();
        if( print  && Logger.isDebug()){
            m_logger.debug("convert Day Time from: " + currentTime + "/" + new Date(currentTime)
                    + " to: " + ret + "/" + new Date(ret));
        }
        return ret;

    }

    /**
     * given a time, return the last day of the month
     */
    public static long getMonthEndTime(long currentTime, boolean print){
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The result is midnight at the start of the last day, not the end of it. For a 30-day
        // month it is the 30th at 00:00.
        calendar.roll(Calendar.DAY_OF_MONTH, -1); // wraps to the last day of the same month
        long ret = calendar.getTimeInMillis();
        if( print  && Logger.isDebug()){
            m_logger.debug("convert Day Time from: " + currentTime + "/" + new Date(currentTime)
                    + " to: " + ret + "/" + new Date(ret));
        }
        return ret;

    }
    
    /**
     * given a date, return the time of the start of the plan
     */
    public static long getPlanStartTime(long currentTime, int startDay, boolean print) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Before startDay, the plan began in the previous month. With startDay 15, the 10th gives
        // the 15th of last month and the 20th gives the 15th of this month. A startDay past the
        // month's length spills into the next month, because Calendar is lenient.
        if (currentDay < startDay) {
            calendar.add(Calendar.MONTH, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, startDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ret = calendar.getTimeInMillis();
        if (print && Logger.isDebug()) {
            m_logger.debug("convert Day Time from: " + currentTime + "/"
                    + new Date(currentTime) + " to: " + ret + "/" + new Date(ret));
        }

        return ret;
    }
    
    /**
     * given a date, return the time of the end of the plan
     */
    public static long getPlanEndTime(long currentTime, int startDay, boolean print) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // On or after startDay, the plan ends at startDay of the next month. The end is the start
        // of the next plan, so it is exclusive. With startDay 15, both the 15th and the 20th give
        // the 15th of next month.
        if (currentDay >= startDay) {
            calendar.add(Calendar.MONTH, 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, startDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ret = calendar.getTimeInMillis();
        if (print && Logger.isDebug()) {
            m_logger.debug("convert Day Time from: " + currentTime + "/"
                    + new Date(currentTime) + " to: " + ret + "/" + new Date(ret));
        }
        
        return ret;
    }
    
    /**
     * given a plan (starting from certain day) for a given time, return the max days in the plan
     */
    public static int getMaxDaysInPlan(long currentTime, int startDay, boolean print){
        // Equals the length of the month the plan started in. For the 20th of a 30-day month with
        // startDay 15, the result is 30.
        long endTime = getPlanEndTime(currentTime, startDay, print);
        long startTime = getPlanStartTime(currentTime, startDay, print);
        int ret = (int) ((endTime - startTime + MILLISECONDS_IN_ONE_DAY / 2)/MILLISECONDS_IN_ONE_DAY);
        if(print && Logger.isDebug()){
            m_logger.debug("max days in this plan: " + ret);
        }
        return ret;
    }

    /**
     * given a plan (starting from certain day) for a given time, return the past days in the plan
     */
    public static int getPastDaysInPlan(long currentTime, int startDay, boolean print) {

        // Ends at the next midnight, so today counts as past. With startDay 15, the 15th gives 1
        // and the 20th gives 6.
        long endTime = getDayTime(currentTime, print) + MILLISECONDS_IN_ONE_DAY;
        long startTime = getPlanStartTime(currentTime, startDay, print);
        int ret = (int) ((endTime - startTime + MILLISECONDS_IN_ONE_DAY / 2) / MILLISECONDS_IN_ONE_DAY);
        if (print && Logger.isDebug()) {
            m_logger.debug("past days in this plan: " + ret);
        }
        return ret;
    }

    /**
     * given a plan (start from certain day) for a given time, return the left days in the plan
     */
    public static int getLeftDaysInPlan(long currentTime, int startDay, boolean print){
        // Starts at today's midnight, so today also counts as left. For the 20th of a 30-day month
        // with startDay 15, the result is 25. Past 6 plus left 25 equals max 30 plus 1.
        long endTime = getPlanEndTime(currentTime, startDay, print);
        long startTime = getDayTime(currentTime, print);
        int ret = (int) ((endTime - startTime + MILLISECONDS_IN_ONE_DAY / 2)/MILLISECONDS_IN_ONE_DAY);
        if(print && Logger.isDebug()){
            m_logger.debug("left days in this plan: " + ret);
        }
        return ret;
    }
}
