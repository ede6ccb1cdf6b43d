/*
 * Subclasses the alarm manager receiver and returns its own class from getRealReceiverName.
 */
package com.pelvitec.proxy;

import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;

public class ProxyAlarmManagerReceiver extends
		Z7AlarmManagerImpl.Z7AlarmManagerReceiver {

	@Override
	public Class<?> getRealReceiverName() {
		return ProxyAlarmManagerReceiver.class;
	}

}
