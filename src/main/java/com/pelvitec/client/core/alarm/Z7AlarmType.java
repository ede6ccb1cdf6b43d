/*
 * Lists the alarm purposes, each carrying two flags. Singleton types give every alarm of that type
 * the same id, so only one can be scheduled at a time. Wake-up types are scheduled with
 * RTC_WAKEUP.
 */
package com.pelvitec.client.core.alarm;

public enum Z7AlarmType {
    KEEP_ALIVE(true, false),
    KEEP_ALIVE_TIMEOUT(true, false),
    RELAY_RECONNECT(true, false),
    INACTIVITY_TIMEOUT(true, false),

    /**
     * The no-argument constructor makes this neither singleton nor wake-up, so each task gets its
     * own id.
     */
    TIMEOUT,    // default values...
    TIMEOUT_WAKEUP(false, true),
    
    MSISDN_TIMEOUT(true, false),
    MSISDN_PERIODIC_REVALIDATION(true, false),
    MSISDN_VALIDATION(true, false),
    
    LOCATION_UPDATA(true, false),
    CPU_USAGE_MONITOR(true, false),
    FOREGROUND_APP_MONITOR(true, false),
    VPN_STATUS_CHECK(true, true),
    DC_PAUSE_RESTRICTIONS(true, false),
    VPN_STATUS_POLLING(true, false),
    CA_INSTALLER_SERVER(true, false);
    
    private final boolean singleton;
    private final boolean wakeUp;
    
    private Z7AlarmType(boolean singleton, 
            boolean wakeUp) {
        this.singleton = singleton;
        this.wakeUp = wakeUp;
    }
    
    private Z7AlarmType() {
        this(false, false);
    }

    public boolean isSingleton() {
        return singleton;
    }

    public boolean isWakeUp() {
        return wakeUp;
    }
    
}
