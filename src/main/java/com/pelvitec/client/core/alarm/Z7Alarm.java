/*
 * Describes an alarm for the manager to schedule: its trigger time, optional repeat interval, the
 * Runnable to run, its identifying Uri and wake-up flag, plus a pending intent and manager uid
 * that the manager fills in.
 */
package com.pelvitec.client.core.alarm;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.Handler;

public interface Z7Alarm {
    
    public Z7AlarmType getType();
    public long getTriggerTime();
    public boolean isRepeating();
    public long getIntervalMillis();
    public Runnable getTask();
    public Uri getId();
    
    public boolean isWakeUp();
    public Handler getHandler();
    
    // should be set only by alarm manager!
    PendingIntent getPendingIntent();
    void setPendingIntent(PendingIntent pendingIntent);
    
    void setManagerUid(long managerUid);
    long getManagerUid();
    
}
