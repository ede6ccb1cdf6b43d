/*
 * Keeps two flags per data condition: whether its warning is enabled, loaded from
 * CategoryTrafficSetting at construction and changed later through setWarningOption, and whether
 * it is currently marked shown. A condition with no entry in either map reads as false.
 */
package com.pelvitec.asimov.ocengine.datacontrol;

import com.pelvitec.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DataControlWarning {
	private static final Logger m_logger = Logger.getLogger(DataControlWarning.class);
	
	private Map<DataCondition, Boolean> mWarningConfigured;
	private Map<DataCondition, Boolean> mWarningShown;
	
	public DataControlWarning(){
		mWarningConfigured = new HashMap<DataCondition, Boolean>();
		for(DataCondition condition: DataCondition.values()){
			mWarningConfigured.put(condition, CategoryTrafficSetting.getInstance().isWarningEnabled(condition));
		}
		mWarningShown = new HashMap<DataCondition, Boolean>();
	}
	
	public void setWarningOption(DataCondition condition, boolean enable){
		// Turning a warning off after it was shown clears its shown flag; turning it on keeps the
		// flag as it is.
		if(isWarningShown(condition)){
			/// make it need show next time again
			if(!enable)
				mWarningShown.put(condition, false);
		}
		mWarningConfigured.put(condition, enable);
	}
	
	private boolean getWarningOption(DataCondition condition){
		Boolean value = mWarningConfigured.get(condition);
		return (null == value?false:value);
	}
	
	private boolean isWarningShown(DataCondition condition){
		Boolean value = mWarningShown.get(condition);
		return (null == value?false:value);
	}
	
	public void showBytesWarning(DataCondition condition, int usedValue, int limitValue){
		if(Logger.isDebug()) {
			m_logger.debug("DataControlWarning showBytesWarning condition:" + condition);
		}
		
		// A condition is marked shown only while its warning is enabled, so disabled conditions
		// keep their earlier shown state.
		if(!getWarningOption(condition)){
			// warning is disabled for this condition, nothing to record
			return;
		}
		
		mWarningShown.put(condition, true);
	}
	
	public void showRoamingWarning(boolean enter, int usedValue){
		if(Logger.isDebug()) {
			m_logger.debug("DataControlWarning showRoamingWarning shown:" + enter + " usedMB:" + usedValue);
		}
		
		// The roaming flag follows enter directly and ignores the configured option.
		mWarningShown.put(DataCondition.ROAMING, enter);
	}
	
	public void cleanBytesWarning(){
		// just change all of the related conditions to false
		for(DataCondition condition: DataCondition.values()){
			// Roaming is skipped, so clearing byte warnings leaves its shown state as it was.
			if(DataCondition.ROAMING != condition){
				mWarningShown.put(condition, false);
			}
		}
	}
}
