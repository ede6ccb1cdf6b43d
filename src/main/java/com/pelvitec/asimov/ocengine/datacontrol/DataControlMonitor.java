package com.pelvitec.asimov.ocengine.datacontrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo.NetworkType;
import com.pelvitec.asimov.ocengine.util.OCEngineAlarmManagerReceiver;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.client.core.alarm.Z7Alarm;
import com.pelvitec.client.core.alarm.Z7AlarmImpl;
import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;
import com.pelvitec.client.core.alarm.Z7AlarmType;
import com.pelvitec.statistic.OptimizationReportProvider;
import com.pelvitec.statistic.TimeConverter;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide monitor of mobile data use against the plan limit. It keeps byte counters for the
 * billing plan, turns plan, daily and roaming conditions on or off, and passes them to the
 * category manager, which blocks traffic. It re-checks whenever the plan settings change.
 */
public class DataControlMonitor implements CategoryTrafficSetting.SettingChangeObserver {
	private static final Logger m_logger = Logger.getLogger(DataControlMonitor.class);
	
	public static final int CATEGORY_TRAFFIC_BY_DAILY = 0;
	public static final int CATEGORY_TRAFFIC_BY_WEEKLY = 1;
	public static final int CATEGORY_TRAFFIC_BY_MONTHLY = 2;
	public static final int CATEGORY_TRAFFIC_BY_PLAN = 3;
	
	public static final String ACTION_NOTIFY_DATACONTROL_STATUS = "com.pelvitec.asimov.ocengine.datacontrol.notify";
	public static final String EXTRA_RESTRICTION_PAUSE_STATUS = "pause_restriction";
	
	private static DataControlMonitor instance_;
	
	// bytes the user has used for past days, not include today's
	private long mPastDaysUsed = 0;
	
	// bytes the user has used for today by accumulating on each callback 
	private volatile long mTodayUsedTraffic = 0;
	// bytes the user has used for today which read from detailed network bytes data
	private volatile long mTodayUsedDetailed = 0;
	
	// the offset user manual set as current used bytes for this plan
	private long mPlanOffset = 0;
	
	private long mTodayEndTime = -1;
	
	// the status whether the restriction is paused
	private boolean mRestrictionPaused = false;
	
	private Z7Alarm mResumeAlarm = null;
	private Runnable mResumeRunnable = null;
	
	private DataCategoryManager mCategoryManager;
	private DataControlWarning mWarningManager;
	
	private Map<DataCondition, Boolean> mConditionStates;
	
	/**
	 * Lazily created. init() runs only after the constructor has loaded the byte counters, so the
	 * first condition check sees real totals.
	 */
	public static DataControlMonitor getInstance(){
		if(null == instance_){
			instance_ = new DataControlMonitor();
			instance_.init();
		}
		return instance_;
	}
	
	private DataControlMonitor(){
		mCategoryManager = new DataCategoryManager();
		mWarningManager = new DataControlWarning();
		
		mConditionStates = new HashMap<DataCondition, Boolean>();
		refreshUsedData();
		
		CategoryTrafficSetting.getInstance().registerLimitChangeObserver(this);
	}
	
	private void init(){
		checkByteConditions();
        updateState(DataCondition.ROAMING, getRoamingStatus());
	}
	
	private void refreshUsedData(){
		long today_init = System.currentTimeMillis();
		
		// get from ocReport to initialize the internal fields: mPastDaysUsed, mTodayUsedTraffic
		long cur_start = TimeConverter.getDayTime(today_init, false);
		// 86400000 ms is 24 hours, so today's window runs from midnight to the next midnight.
		long cur_end = cur_start + 86400000L;
		mTodayUsedTraffic = OptimizationReportProvider.getInstance().queryTotalMobileBytes(cur_start, cur_end);
		mTodayUsedDetailed = 0;
		long plan_start = TimeConverter.getPlanStartTime(today_init, CategoryTrafficSetting.getInstance().getBillingDate(), false);
		// On the first day of a plan there are no past days to query.
		if(cur_start > plan_start){
			mPastDaysUsed = OptimizationReportProvider.getInstance().queryTotalMobileBytes(plan_start, cur_start);
		}else{
			mPastDaysUsed = 0;
		}
		mTodayEndTime = cur_end;
		
		long traffic_offset_time = CategoryTrafficSetting.getInstance().getPlanUsedOffsetStartTime();
		int billingDate = CategoryTrafficSetting.getInstance().getBillingDate();
		// A manual offset counts only while it was recorded against the current plan start, and
		// zero means none was recorded. Once the plan rolls over, the offset drops back to 0.
		if(0 != traffic_offset_time && traffic_offset_time == TimeConverter.getPlanStartTime(System.currentTimeMillis(), billingDate, false)){
			mPlanOffset = CategoryTrafficSetting.getInstance().getPlanUsedOffset();
		}else{
			mPlanOffset = 0;
		}
	}
	
	private boolean getRoamingStatus(){
		ConnectivityManager conn_mgr = (ConnectivityManager) Z7Shared.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn_mgr.getActiveNetworkInfo();
		if(null == ni || ni.getType() == ConnectivityManager.TYPE_WIFI){
			return false;
		}
		return ni.isRoaming();
	}
	
	/**
	 * adds the traffic used by a connection to today's usage
	 * @param traffic_used - traffic used by a connection
	 * @param bExistingValue - have we set the existing data value
	 */
	public void updateTotalTraffic(long traffic_used, boolean bExistingValue){
		// Detailed bytes are cleared once the per-connection total is added, so today's bytes are
		// not counted twice.
		if(bExistingValue){
			mTodayUsedTraffic += traffic_used;
			// reset today's detailed network bytes
			mTodayUsedDetailed = 0;
			
			checkByteConditions();
		}
		
		// check whether a new day is begin as well
		checkNewDateComing();
		
		if(isConditionMeet(DataCondition.ROAMING)){
			// when using roaming, always check it to refresh roaming bytes noti
			long cur = System.currentTimeMillis();
			// Report bytes are shown in whole MB, so 5,242,880 bytes gives 5.
			int today_roaming_bytes = (int)(OptimizationReportProvider.getInstance().queryTotalBytesOnRoaming(TimeConverter.getDayTime(cur, false), TimeConverter.getDayTime(cur, false) + 86400000L)/1048576L);
			mWarningManager.showRoamingWarning(true, today_roaming_bytes);
		}
	}
		
	public void updateNetworkBytes(long network_used){
		mTodayUsedDetailed += network_used;
		
		checkByteConditions();
	}
	
	/**
	 * The offset must be stored before refreshUsedData(). That method reloads mPlanOffset from the
	 * settings and would otherwise bring back the old value.
	 */
	public void setCurrPlanUsed(long plan_used){		
		mPlanOffset = plan_used;
		// always record the offset with the plan start time
		CategoryTrafficSetting.getInstance().setPlanUsedOffset(mPlanOffset);
		// need re-calculate for plan used as plan start updated or plan traffic updated, so we apply offset before recording
		refreshUsedData();
		
		checkByteConditions();
	}
	
	private void checkByteConditions(){
		long plan_bytes = CategoryTrafficSetting.getInstance().getMonthlyLimitation();
		int plan_high = CategoryTrafficSetting.getInstance().getHighThreshold();
		int plan_low = CategoryTrafficSetting.getInstance().getLowThreshold();
		
		// With no positive limit, the condition states are left as they were rather than cleared.
		if(0 >= plan_bytes){
			// exit as no valid monthly traffic set
			if(Logger.isDebug()) {
				m_logger.debug("exit byte condition checking as no monthly limitation set");
			}
			return;
		}
		
		long total_traffic_used = mPastDaysUsed + mTodayUsedTraffic + mTodayUsedDetailed + mPlanOffset;
		if(Logger.isDebug()) {
			m_logger.debug("checkByteConditions max_month:" + plan_bytes
					+ " mPastDaysUsed:" + mPastDaysUsed + " mTodayUsedTraffic:" + mTodayUsedTraffic
					+ " mTodayUsedDetailed:" + mTodayUsedDetailed
					+ " planOffset:" + mPlanOffset
					+ " final planUsed:" + total_traffic_used);
		}
		
				
		// by plan percentage
		int plan_percent = (int)(total_traffic_used * 100 /plan_bytes );
		// The long plan_bytes keeps the product out of int range. For example, high 90 and a plan
		// of 1,000,000,000 give a threshold of 900,000,000. High and low are checked separately,
		// so both can be met at once.
		boolean bNeedUpdate = (total_traffic_used >= plan_high * plan_bytes / 100L);
		updateState(DataCondition.PLAN_HIGH, bNeedUpdate);
		if(bNeedUpdate){
			mWarningManager.showBytesWarning(DataCondition.PLAN_HIGH, plan_percent, plan_high);
		}
		bNeedUpdate = (total_traffic_used >= plan_low * plan_bytes / 100L);
		updateState(DataCondition.PLAN_LOW, bNeedUpdate);
		if(bNeedUpdate){
			mWarningManager.showBytesWarning(DataCondition.PLAN_LOW, plan_percent, plan_low);
		}
		
		// by Day limit
		bNeedUpdate = ( mTodayUsedTraffic + mTodayUsedDetailed >= getTodayLimit());
		updateState(DataCondition.DAILY_LIMIT, bNeedUpdate);
		// This runs on every check while the condition holds. The warning object only records that
		// the warning was shown.
		if(bNeedUpdate){
			int today_bytes_MB = (int)((mTodayUsedTraffic +mTodayUsedDetailed)/1048576L);
			mWarningManager.showBytesWarning(DataCondition.DAILY_LIMIT, today_bytes_MB, 0);
		}
	}
	
	public long getTodayLimit(){
		// get today limit
		long day_bytes = 0;
		long plan_bytes = CategoryTrafficSetting.getInstance().getMonthlyLimitation();
		if(Logger.isDebug()) {
			m_logger.debug("getDailyLimit max_month:" + plan_bytes);
		}
		if(plan_bytes > 0){
			int left_days = TimeConverter.getLeftDaysInPlan(System.currentTimeMillis(), CategoryTrafficSetting.getInstance().getBillingDate(), true);
			if(Logger.isDebug()) {
				m_logger.debug("getTodayLimit plan_bytes:" + plan_bytes
						+ " mPastDaysUsed:" + mPastDaysUsed + " mPlanOffset:" + mPlanOffset
						+ " left_days:" + left_days);
			}
			// The bytes left in the plan are spread evenly over the remaining days. For example, a
			// 3000 MB plan with 1000 MB used before today, a 500 MB offset and 10 days left gives
			// 150 MB a day. This returns 0 when no monthly limit is set.
			day_bytes = (plan_bytes - mPastDaysUsed - mPlanOffset)/left_days;
		}
		return day_bytes;
	}
	
	public long getTodayUsed(){
		return (mTodayUsedTraffic + mTodayUsedDetailed);
	}
	
	public void updateRoamingStatus(boolean isRoaming){
		updateState(DataCondition.ROAMING, isRoaming);
		        
        long cur = System.currentTimeMillis();
        int today_roaming_bytes = (int)(OptimizationReportProvider.getInstance().queryTotalBytesOnRoaming(TimeConverter.getDayTime(cur, false), TimeConverter.getDayTime(cur, false) + 86400000L)/1048576L);
        mWarningManager.showRoamingWarning(isRoaming, today_roaming_bytes);
	}
	
	// update the flag specified as different bytes condition is met now
    private void updateState(DataCondition condition, boolean enable){
    	if(Logger.isDebug()) {
			m_logger.debug("DataControlMonitor updateState condition:" + condition + " state:" + enable);
		}
    	
    	mConditionStates.put(condition, enable);
		
		if(enable){
			// block the data using for specified categories
			mCategoryManager.enableCondition(condition);
		}else{
			// unblock the data using for specified categories
			mCategoryManager.disableCondition(condition);
		}
	}
	
	public boolean isConditionMeet(DataCondition condition){
		Boolean value = mConditionStates.get(condition);
		// A condition that was never set counts as not met.
		return (null == value?false:value);
	}
	
	/**
	 * check whether a new datetime is coming, if happened
	 * need refresh the start time for new day, and reflash the dialog if necessary
	 */
	private void checkNewDateComing(){
		long current = System.currentTimeMillis();
		
		// The day end is exclusive of the next day's first millisecond. Anything up to and
		// including it is still today.
		if(current <= mTodayEndTime){
			// not exceed day end time, currently in same day
			// no need refresh as no date change
			return;
		}
		// This rebuilds today's totals from the report and clears the detailed bytes. Byte
		// warnings are cleared afterwards so they can show again on the new day, while the roaming
		// warning is kept.
		refreshUsedData();
		
		// reset the shown status as new day coming
		mWarningManager.cleanBytesWarning();
		// re-check bytes condition as now not guarantee roamingm plan, daily limit are still in right data
		checkByteConditions();
	}
	
	/**
	 * An unknown fetch_type returns null.
	 */
	public List<CategoryTrafficInfo> queryInstantCategoryTraffic(int fetch_type){
    	long cur = System.currentTimeMillis();
    	
    	List<CategoryTrafficInfo> result = null;
    	switch (fetch_type) {
    	case CATEGORY_TRAFFIC_BY_DAILY:
    		result = OptimizationReportProvider.getInstance().queryCategoryTotalBytes(TimeConverter.getDayTime(cur, false), TimeConverter.getDayTime(cur, false) + 86400000L, false);
    		// as internal variable mTodayUsed must be exact, then adjust usage accordingly
    		adjustCategoryTrafficWithTodayUsed(result);
    		break;
    		
    	case CATEGORY_TRAFFIC_BY_WEEKLY:
    		// 604800000 ms is seven days from the start of the week.
    		result = OptimizationReportProvider.getInstance().queryCategoryTotalBytes(TimeConverter.getWeekStartTime(cur, false), TimeConverter.getWeekStartTime(cur, false) + 604800000L, false);
    		break;
    		
    	case CATEGORY_TRAFFIC_BY_MONTHLY:
    		result = OptimizationReportProvider.getInstance().queryCategoryTotalBytes(TimeConverter.getMonthStartTime(cur, false), TimeConverter.getMonthEndTime(cur, false), false);
    		break;
    		
    	case CATEGORY_TRAFFIC_BY_PLAN:
    		{
    			// need construct the detail summary data in case of used offset is set
    			int billingDate = CategoryTrafficSetting.getInstance().getBillingDate();
    			result = OptimizationReportProvider.getInstance().queryCategoryTotalBytes(TimeConverter.getPlanStartTime(cur, billingDate, true), 
    				TimeConverter.getPlanEndTime(cur, billingDate, true), true);
    			
    			// The plan query covers the report's data. The in-memory bytes for today and the
    			// manual offset are added to the ALL summary.
    			adjustCategoryTrafficWithPlanOffset(result);
    		}
    		break;
    		
    	default:
    		if(Logger.isError()) {
    			m_logger.error("queryCategoryTraffic has unknown periodType");
    		}
    		break;
    	}
		
    	dumpCategoryTraffic(result);
		
		return result;
    }
	
	/**
	 * The list must not be null. Only the mobile bytes of the ALL category are replaced, using the
	 * in-memory count for today.
	 */
	private void adjustCategoryTrafficWithTodayUsed(List<CategoryTrafficInfo> list){
		// adjust by setting the system summary bytes as exact min the daily report is not so accurate
		// while usually the error is min than 1%
		for(CategoryTrafficInfo info:list){
			if(DataCategory.DATA_CATEGORY_ALL == info.getCategory()){
				AppTrafficInfo totalSummary = info.getAllAppBytes();
				if(null != totalSummary){
					totalSummary.resetBytes(NetworkType.MOBILE, getTodayUsed());
					
					if(Logger.isDebug()) {
						m_logger.debug("adjust traffic summary with Today Used to:" + getTodayUsed());
					}
				}
			}
		}
	}
	
	private void adjustCategoryTrafficWithPlanOffset(List<CategoryTrafficInfo> list){
		// adjust by setting the system summary bytes as exact min the daily report is not so accurate
		// while usually the error is min than 1%
		CategoryTrafficInfo catAll = null;
		// If there are several ALL entries, the last one wins. If there is none, one is appended
		// so the offset still shows up.
		for(CategoryTrafficInfo info:list){
			if(DataCategory.DATA_CATEGORY_ALL == info.getCategory()){
				catAll = info;
			}
		}
		if(null == catAll){
			catAll = new CategoryTrafficInfo(DataCategory.DATA_CATEGORY_ALL);
			list.add(catAll);
		}
		
		AppTrafficInfo totalSummary = catAll.getAllAppBytes();
		if(null != totalSummary){
			long origin = totalSummary.getBytes(NetworkType.MOBILE);
			// Mobile total = report bytes + today's in-memory bytes + manual offset.
			totalSummary.resetBytes(NetworkType.MOBILE, getTodayUsed() + origin + mPlanOffset);
			
			if(Logger.isDebug()) {
				m_logger.debug("adjust traffic summary with Plan Offset to:" + (origin + mPlanOffset));
			}
		}else{
			// reset indeed only for offset here
			catAll.addBytes("all", NetworkType.MOBILE, mPlanOffset);
			if(Logger.isDebug()) {
				m_logger.debug("reset traffic summary to:" + mPlanOffset);
			}
		}
	}
	
	private void dumpCategoryTraffic(List<CategoryTrafficInfo> list){
		if(null == list){
			return;
		}
		String log;
		for(CategoryTrafficInfo info:list){
			log = "category:" + info.getCategoryName() + ";";
			Iterator<String> iter = info.getAppBytesMap().keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				
				String type_log = log + "app:" + key + ";";
				AppTrafficInfo txInfo = info.getAppBytesMap().get(key);
				for(NetworkType type:NetworkType.values()){
					if(Logger.isDebug()) {
						m_logger.debug(type_log + type + ":" + txInfo.getBytes(type));
					}
				}
			}
		}
	}
	
	@Override
	public void limitChanged() {		
		checkByteConditions();
	}

	@Override
	public void warningChanged(DataCondition condition, boolean enable) {
		
		if(Logger.isDebug()) {
			m_logger.debug("DataControlMonitor warningChanged enable changed");
		}
		
		mWarningManager.setWarningOption(condition, enable);
	}

	@Override
	public void planChanged() {
		// re-calculate plan-relevant data like used bytes, also with offset re-set to 0
		refreshUsedData();
		
		// clean warning as the plan periods changed
		mWarningManager.cleanBytesWarning();
		checkByteConditions();
	}
	
	/**
	 * The order matters. The new conditions are set first, and then blocking is recomputed against
	 * the current condition states. A pause with nothing left to restrict is cancelled, so pause
	 * state cannot outlive its restrictions.
	 */
	public void setCategoryConditions(DataCategory category, int track_conditions){		
		if(Logger.isDebug()) {
			m_logger.debug("DataControlMonitor setCategoryConditions");
		}
		
		// change the conditions now
		mCategoryManager.setCategoryConditions(category, track_conditions, true);
		
		// need double check whether the blocking/unblocking needed as the relevant category configure just changed
		mCategoryManager.refreshBlockedAfterConfigureChanged(category, mConditionStates);
		
		// after configure changed, not need pause relevant restrictions
		if(!mCategoryManager.hasBlockCondition()){
			if(Logger.isDebug()) {
				m_logger.debug("cancelPauseRestriction since there's no restriction");
			}
			cancelPauseRestriction();
		}
	}
	
	public int getCategoryConditions(DataCategory category){
		return mCategoryManager.getCategoryConditions(category);
	}
	
	public boolean isCategoryBlocked(int condition){
		return mCategoryManager.isCategoriesBlocked(condition);
	}
	
	public List<DataCondition> getActiveDataCondition(){
		List<DataCondition> result = new ArrayList<DataCondition>();
		Iterator<DataCondition> iter = mConditionStates.keySet().iterator();
		while(iter.hasNext()){
			DataCondition cdt = iter.next();
			// Unboxing cannot hit null here, because updateState() stores only primitive booleans.
			if(mConditionStates.get(cdt)){
				result.add(cdt);
			}
		}
		return result;
	}
	
	// return all of the activated Categories
    public List<DataCategory> getActiveRestrictions(){
    	List<DataCategory> result = new ArrayList<DataCategory>();
    	for(DataCategory category:DataCategory.values()){
    		if(mCategoryManager.isCategoryBlocked(category)){
    			result.add(category);
    		}
    	}
    	return result;
    }
    
	public void pauseRestriction(int minutes){
		// Calls made while already paused are ignored, so the first pause's length stands.
		if(mRestrictionPaused){
			// already in paused, no need pause now
			return;
		}
		
		if(Logger.isDebug()) {
			m_logger.debug("pause restriction");
		}
		// paused now, resume afterwards
		mCategoryManager.pauseRestrictions();
		
		// The same Runnable is reused for every pause. It resumes restrictions, clears the flag
		// and tells the UI.
		if(null == mResumeRunnable){
			mResumeRunnable = new Runnable(){
				@Override
				public void run() {
					// callback and notify UI about the resume
					mCategoryManager.resumeRestrictions();
					mRestrictionPaused = false;
					
					notifyPauseStatus(false);
				}
			};
		}
		
		// minutes*60000L is computed as a long. For example, 30 minutes gives 1,800,000 ms. The
		// interval is set equal to the delay.
		mResumeAlarm = new Z7AlarmImpl.Builder(Z7AlarmType.DC_PAUSE_RESTRICTIONS, mResumeRunnable)
		.triggerTime(System.currentTimeMillis() + minutes*60000L)
		.intervalMillis(minutes*60000L)
		.build();
		
		Z7AlarmManagerImpl.getInstance().schedule(mResumeAlarm,OCEngineAlarmManagerReceiver.class);
		mRestrictionPaused = true;
		
		// notify pause status to update UI when user is in UI
		notifyPauseStatus(true);
	}
	
	public void cancelPauseRestriction(){
		if(!mRestrictionPaused){			
			// no need to do cancel if not started the paused yet
			return ;
		}
		
		if(Logger.isDebug()) {
			m_logger.debug("cancel pause restriction");
		}
		
		// The alarm is cancelled only while it is still scheduled. The restrictions resume in
		// either case.
		if(Z7AlarmManagerImpl.getInstance().isScheduled(mResumeAlarm)){
			Z7AlarmManagerImpl.getInstance().cancel(mResumeAlarm);
		}
		mCategoryManager.resumeRestrictions();
		mRestrictionPaused = false;
		
		// notify pause status to update UI when user is in UI
		notifyPauseStatus(false);
	}
	
	/**
	 * get the remaining minutes in which the restriction is still in paused
	 * @return the remaining minutes for pausing restriction
	 */
	public int getRemainingMinutesOfPause(){
		if(!mRestrictionPaused){
			if(Logger.isDebug()) {
				m_logger.debug("getRemainingMinutes return 0 as restriction pausing has been stopped");
			}
			return 0;
		}
		
		if(null == mResumeAlarm){
			if(Logger.isError()) {
				m_logger.error("getRemainingMinutes return 0 as resume alarm is not initiazlied");
			}
			return 0;
		}
		
		long remaining = mResumeAlarm.getTriggerTime() - System.currentTimeMillis();
		if(remaining < 0){
			if(Logger.isError()) {
				m_logger.error("getRemainingMinutes return 0 as Resume task is trigger at passed time:" + new Date(mResumeAlarm.getTriggerTime()));
			}
			return 0;
		}
		
		// The result is truncated, so 89,999 ms left gives 1 minute.
		int minutes = (int)(remaining/(60000L));
		
		if(Logger.isInfo()) {
			m_logger.info("getRemainingMinutes " + minutes);
		}
		return minutes;
	}
	
	private void notifyPauseStatus(boolean isPause){
		// The broadcast carries the pause flag so a UI that is listening can update.
		Intent n = new Intent(ACTION_NOTIFY_DATACONTROL_STATUS);
		n.putExtra(EXTRA_RESTRICTION_PAUSE_STATUS, isPause);
		Z7Shared.context.sendBroadcast(n);
		
		if(Logger.isInfo()) {
			m_logger.info("broadcast pause event with pause status: " + isPause);
		}
	}
	
	public boolean isRestrctionPause(){
		return mRestrictionPaused;
	}

	public boolean isOverBlockedLimit() {
		// all of the Categories are using background to limit, we need notify the client every app would need restart
		boolean bAllCategoryBlocked = mCategoryManager.isCategoryBlocked(DataCategory.DATA_CATEGORY_ALL);
		// if background limit is blocked, we need restart all apps
		boolean bBackGroundCategoryBlocked = mCategoryManager.isCategoryBlocked(DataCategory.DATA_CATEGORY_BACKGROUND);
		
		if(Logger.isDebug()) {
			m_logger.debug("bAllCategoryBlocked:" + bAllCategoryBlocked + ",bBackGroundCategoryBlocked:" + bBackGroundCategoryBlocked);
		}
		
		// The client is told to restart apps when either the ALL or the BACKGROUND category is
		// blocked.
		return bAllCategoryBlocked||bBackGroundCategoryBlocked;
	}
}
