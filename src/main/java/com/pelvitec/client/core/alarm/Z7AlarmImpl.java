/*
 * Holds an alarm's settings, built through the nested Builder, which checks that an id, a type and
 * a task are present before it hands the instance out. When the two-argument builder is used, the
 * id comes from the type and the task. Singleton types get an id from the type name alone, so
 * scheduling a second alarm of that type replaces the first in the manager. Other types add the
 * task's hash code as a second path segment. The pending intent and manager uid start empty and
 * are set by the manager during scheduling.
 */
package com.pelvitec.client.core.alarm;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.Handler;

public class Z7AlarmImpl implements Z7Alarm {
    
    /**
     * Key under which the manager stores this alarm; two alarms with equal ids replace each other.
     */
    private Uri id;
    
    private Z7AlarmType alarmType;
    private boolean repeating;
    private long triggerTime;
    private long intervalMillis;
    
    /**
     * Optional; when null, the receiver posts the task to the manager's own background handler.
     */
    private Handler handler;
        
    private Runnable task;
    
    
    private PendingIntent pendingIntent;
    private long managerUid;
    
    private Z7AlarmImpl(Z7AlarmType alarmType, Runnable task) {
        this.alarmType = alarmType;
        this.task = task;
    }
    
    
    /**
     * Example: KEEP_ALIVE, a singleton type, yields the same id whatever the task. TIMEOUT yields
     * one id per task hash code, so distinct Runnables coexist unless their hash codes collide.
     */
    private static Uri buildId(Z7AlarmType alarmType, Runnable task) {
        final Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(alarmType.name());
        if (!alarmType.isSingleton()) {
            builder.appendPath(Integer.toString(task.hashCode()));
        }
        return builder.build();
    }
    

    @Override
    public Uri getId() {
        return id;
    }

    @Override
    public Z7AlarmType getType() {
        return alarmType;
    }

    @Override
    public long getTriggerTime() {
        return triggerTime;
    }

    @Override
    public boolean isRepeating() {
        return repeating;
    }

    @Override
    public long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    public Runnable getTask() {
        return task;
    }

    @Override
    public boolean isWakeUp() {
        return alarmType.isWakeUp();
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(80);
        builder.append("Z7AlarmImpl [id=").append(id)
                .append(", alarmType=").append(alarmType)
                .append(", repeating=").append(repeating)
                .append(", triggerTime=").append(triggerTime)
                .append(", intervalMillis=").append(intervalMillis)
                .append(", task=").append(task).append("]");
        return builder.toString();
    }

    @Override
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }


    @Override
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
    
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setManagerUid(long managerUid) {
        this.managerUid = managerUid;
    }

    @Override
    public long getManagerUid() {
        return managerUid;
    }

    public static final class Builder {
        /**
         * build returns this same instance rather than a copy, so setters called on the builder
         * afterwards still change the built alarm.
         */
        private Z7AlarmImpl alarm;
        
        /**
         * With an explicit id, the type and task start null and must be supplied through alarmType
         * and task before build, or build throws.
         */
        public Builder(Uri id) {
            alarm = new Z7AlarmImpl(null, null);
            alarm.id = id;
        }
        
        /**
         * The id is fixed here from the constructor arguments, so changing them later cannot alter
         * it.
         */
        public Builder(Z7AlarmType alarmType, Runnable task) {
            alarm = new Z7AlarmImpl(alarmType, task);
            alarm.id = buildId(alarmType, task);
        }
        
        public Z7AlarmImpl build() {
            if (alarm.id == null) {
                throw new IllegalStateException("attempt to build alarm without id!");
            }
            
            if (alarm.alarmType == null) {
                throw new IllegalStateException("attempt to build alarm without alarm type!");
            }
            
            if (alarm.task == null) {
                throw new IllegalStateException("attempt to build alarm without task!");
            }

            return alarm;
        }
        
        public Builder repeating(boolean repeating) {
            alarm.repeating = repeating;
            return this;
        }
        
        public Builder triggerTime(long triggerTime) {
            alarm.triggerTime = triggerTime;
            return this;
        }
        
        public Builder intervalMillis(long intervalMillis) {
            alarm.intervalMillis = intervalMillis;
            return this;
        }
        
        /**
         * Only fills an empty type; with the two-argument constructor the type is already set, so
         * calling this throws.
         */
        public Builder alarmType(Z7AlarmType alarmType) {
            if (alarm.alarmType != null) {
                throw new IllegalStateException("attempt to change alarm type during build!");
            }
            
            alarm.alarmType = alarmType;
            return this;
        }
        
        /**
         * Same one-time rule as alarmType: a second call, or a call after the two-argument
         * constructor, throws.
         */
        public Builder task(Runnable task) {
            if (alarm.task != null) {
                throw new IllegalStateException("attempt to change alarm task during build!");
            }
            
            alarm.task = task;
            return this;
        }
        
        public Builder handler(Handler handler) {
            alarm.handler = handler;
            return this;
        }
        
    }



    
}
