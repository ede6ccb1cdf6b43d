/*
 * Alarm receiver that reports its own class to the base Z7AlarmManagerReceiver as the real
 * receiver class.
 */
package com.pelvitec.asimov.ocengine.util;

import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;

public class OCEngineAlarmManagerReceiver extends Z7AlarmManagerImpl.Z7AlarmManagerReceiver {
    public OCEngineAlarmManagerReceiver() {
        super();
    }

    @Override
    public Class<?> getRealReceiverName() {
        return  OCEngineAlarmManagerReceiver.class;
    }
}
