/*
 * Schedules, cancels, queries and clears alarms keyed by their Uri ids.
 */
package com.pelvitec.client.core.alarm;

public interface Z7AlarmManager {
 
    public boolean schedule(Z7Alarm alarm, Class<?> receiver);
    public boolean cancel(Z7Alarm alarm);
    public boolean isScheduled(Z7Alarm alarm);
    public boolean clearAlarms();
    
}
