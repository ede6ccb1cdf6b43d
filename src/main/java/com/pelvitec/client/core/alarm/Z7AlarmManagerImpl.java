/*
 * Keeps a process-wide map from alarm id to alarm and mirrors each entry as a system AlarmManager
 * broadcast aimed at a receiver class that the caller supplies. When the broadcast arrives, the
 * abstract receiver looks the id up in the same map under the same lock. It then posts the alarm's
 * task to a Handler, dropping one-shot alarms from the map first. Each instance stamps its intents
 * with a uid read from preferences and advances the stored value, so broadcasts scheduled by an
 * earlier instance carry a different uid and are cancelled instead of run. Z7Shared.context must
 * be set before getInstance is first called.
 */
package com.pelvitec.client.core.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.pelvitec.client.core.Prefs;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Z7AlarmManagerImpl implements Z7AlarmManager {

    private static final String ALARM_MANAGER_UID_PREF_NAME = "ALARM_MANAGER_UID_PREF_NAME";
    private static final Logger log = Logger.getLogger(Z7AlarmManagerImpl.class);
    
    /**
     * Double-checked lazy singleton; volatile makes the fully constructed instance visible to
     * other threads.
     */
    private static volatile Z7AlarmManagerImpl instance;
    public static Z7AlarmManagerImpl getInstance() {
        if (instance == null) {
            synchronized (Z7AlarmManagerImpl.class) {
                if (instance == null) {
                    instance = new Z7AlarmManagerImpl();
                }
            }
        }
        return instance;
    }
    
    
    private AlarmManager alarmManager;
    /**
     * Guarded by synchronizing on the map itself, both here and in the receiver.
     */
    private Map<Uri, Z7Alarm> alarms;
    private Handler handler;
    
    private final long managerUid;
    
    private Z7AlarmManagerImpl() {
        alarmManager = (AlarmManager) Z7Shared.context.getSystemService(Context.ALARM_SERVICE);
        alarms = new HashMap<Uri, Z7Alarm>();
        // Default handler for alarms without their own; their tasks run on this background looper
        // rather than on the thread that receives the broadcast.
        handler = new Handler(Utils.getHandlerThread(Z7AlarmManager.class.getSimpleName() + "Handler", true).getLooper());
        // Example: if the stored value is 41, this instance uses 41 and stores 42, so a later
        // instance gets a different uid and intents carrying 41 are treated as stale. On first run
        // a random value is the starting point.
        managerUid = Prefs.getLong(ALARM_MANAGER_UID_PREF_NAME, new Random().nextLong());
        Prefs.putLong(ALARM_MANAGER_UID_PREF_NAME, managerUid + 1);
    }
    
    @Override
    public boolean schedule(Z7Alarm alarm, Class<?> receiver) {
        if (Logger.isTrace()) {
            log.trace("scheduling alarm: " + alarm);
        }
        
        alarm.setManagerUid(managerUid);
        
        Z7Alarm previousAlarm = null;
        synchronized (alarms) {
            
            // The previous alarm's system broadcast is cancelled, and the new pending intent for
            // the same id then replaces it, keeping the map and the system in step.
            previousAlarm = alarms.get(alarm.getId());
            
            alarms.put(alarm.getId(), alarm);
            
            if (previousAlarm != null) {
                if (Logger.isInfo()) {
                    log.info("removing previous alarm with same id: " + previousAlarm);
                }
                alarmManager.cancel(previousAlarm.getPendingIntent());
            }
            
            // The id goes into the intent data, which takes part in intent matching, so each id
            // gets its own pending intent while request code 0 is shared. FLAG_UPDATE_CURRENT
            // refreshes the uid extra on an existing one.
            alarm.setPendingIntent(createPendingIntent(alarm.getId(), managerUid, receiver));
            // Trigger time is wall-clock milliseconds because RTC types are used; the type's
            // wake-up flag picks RTC_WAKEUP.
            if (alarm.isRepeating()) {
                alarmManager.setRepeating(
                        alarm.isWakeUp() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                        alarm.getTriggerTime(), 
                        alarm.getIntervalMillis(),
                        alarm.getPendingIntent());
            } else {
                alarmManager.set(
                        alarm.isWakeUp() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                        alarm.getTriggerTime(), 
                        alarm.getPendingIntent());
            }
            
        }
        
        // True means an alarm with the same id was replaced.
        return previousAlarm != null;
        
    }
    
    /**
     * Uid 0 matters only for cancelling: the system ignores extras when matching intents to
     * cancel, so the uid value does not change which alarm is cancelled.
     */
    private static PendingIntent createPendingIntent(Uri alarmId, Class<?> receiver) {
        return createPendingIntent(alarmId, 0, receiver);
    }

    private static PendingIntent createPendingIntent(
            Uri alarmId, long managerUid, Class<?> receiver) {
        final Intent intent = new Intent(Z7Shared.context, receiver);
        intent.setData(alarmId);
        intent.putExtra(ALARM_MANAGER_UID_PREF_NAME, managerUid);
        
        return PendingIntent.getBroadcast(
                Z7Shared.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private void cancelPendingIntent(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }
    
    @Override
    public boolean cancel(Z7Alarm alarm) {
        if (Logger.isTrace()) {
            log.trace("canceling alarm: " + alarm.getId());
        }
        
        boolean result = false;
        
        Z7Alarm a = null;
        synchronized (alarms) {
            // An unknown id returns false and leaves any system alarm untouched.
            a = alarms.remove(alarm.getId());
            if (a == null) {
                if (Logger.isInfo()) {
                    log.info("alarm not found!");
                }
            } else {
                result = true;
                cancelPendingIntent(a.getPendingIntent());
            }
        }
        
        return result;
    }
    
    @Override
    public boolean isScheduled(Z7Alarm alarm) {
        boolean containsKey = false;
        
        if (null == alarm) {
            return containsKey;
        }
        
        synchronized (alarms) {
            // Reflects only this instance's map, not the alarms registered with the system;
            // one-shot alarms drop out once their broadcast is handled.
            containsKey = alarms.containsKey(alarm.getId());
        }
        
        return containsKey;
    }
    
    @Override
    public boolean clearAlarms() {
        synchronized (alarms) {
            // Computed before clearing: true only if there was something to cancel.
            boolean result = alarms.size() > 0;
            for (Z7Alarm alarm : alarms.values()) {
                alarmManager.cancel(alarm.getPendingIntent());
            }
            alarms.clear();
            return result;
        }
    }
    
    public static abstract class Z7AlarmManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Logger.isFineTrace()) {
                log.finetrace("received alarm intent: " + intent.getData());
            }
            
            if (Z7Shared.context == null) {
                if (Logger.isInfo()) {
                    log.info("legacy event after service shutdown. ignoring...");
                }
                return;
            }
            
            // A null id is only logged; processing continues and the map lookups below run with a
            // null key.
            Uri uri = intent.getData();
            if (uri == null) {
                if (Logger.isDebug()) {
                    log.debug("received empty alarmId!");
                }
            } else {
                if (Logger.isFineTrace()) {
                    log.finetrace("processing alarm with id: " + uri);
                }
            }
            
            // An intent without the extra reads -1 and takes the stale path unless managerUid
            // happens to be -1.
            final long uid = intent.getLongExtra(ALARM_MANAGER_UID_PREF_NAME, -1);
            
            if (Logger.isTrace()) {
                log.trace("uid: " + uid + " manager uid: " + getInstance().managerUid);
            }
            
            // A stale uid cancels the system alarm only if this instance has not scheduled the
            // same id, and the intent is not processed any further.
            if (uid != getInstance().managerUid) {
                if (Logger.isDebug()) {
                    log.debug("received intent with invalid manager uid. canceling!");
                }
                final Map<Uri, Z7Alarm> current = getInstance().alarms;
                synchronized (current) {
                    if (!current.containsKey(uri)) {
                        getInstance().cancelPendingIntent(
                                createPendingIntent(uri, uid, getRealReceiverName()));
                    }
                }
                return;
            }
            
            Z7Alarm alarm = null;
            final Map<Uri, Z7Alarm> alarms = getInstance().alarms;
            synchronized (alarms) {
                alarm = alarms.get(uri);
                // One-shot alarms are removed before their task runs, so isScheduled already
                // reports false inside the task, and rescheduling from it adds a fresh entry.
                // Repeating alarms stay until cancelled.
                if (alarm != null && !alarm.isRepeating()) {
                    if (Logger.isTrace()) {
                        log.trace("alarm removed: " + alarm);
                    }
                    alarms.remove(uri);
                }
            }
            
            // The system fired an alarm the map no longer holds, so its broadcast is cancelled to
            // stop further repeats.
            if (alarm == null) {
                if (Logger.isDebug()) {
                    log.debug("alarm not found! will create pending intent and cancel the event!");
                }
                getInstance().cancelPendingIntent(
                    createPendingIntent(uri, getRealReceiverName()));
                return;
            }
            
            Handler handler = null;
            if (alarm.getHandler() != null) {
                handler = alarm.getHandler();
            } else {
                if (Logger.isFineTrace()) {
                    log.finetrace("using default handler for processing");
                }
                handler = getInstance().handler;
            }
            
            if (handler != null) {
                // The task runs asynchronously on the handler's thread; onReceive returns without
                // waiting for it.
                handler.post(alarm.getTask());
            }
        }

        // The concrete receiver class, used to rebuild matching pending intents for cancellation.
        public abstract Class<?> getRealReceiverName();
    }
    
}
