/*
 * Holds the data plan settings in one process-wide instance backed by the app's private
 * SharedPreferences: monthly limit, billing date, high and low thresholds, and a used-bytes offset
 * with its start time. The instance is built when the class is first loaded, and its constructor
 * reads all those values from preferences, so the static context in Z7Shared must be set before
 * first use. Each setter writes its preference with a synchronous commit. The limit, threshold and
 * billing date setters then tell the single registered observer. Per-category block options and
 * per-condition warning flags are not cached in fields; each get or set goes straight to
 * preferences.
 */
package com.pelvitec.asimov.ocengine.datacontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.statistic.TimeConverter;
import com.pelvitec.util.Logger;

public class CategoryTrafficSetting {

	private static final Logger m_logger = Logger.getLogger(CategoryTrafficSetting.class);

	/**
	 * Limit change observer
	 * 
	 */
	public interface SettingChangeObserver {
		public void limitChanged();
		public void warningChanged(DataCondition condition, boolean enabled);
		public void planChanged();
	};

	/**
	 * Declared after m_logger, so the logger is already set when the constructor runs loadSetting
	 * during static initialization.
	 */
	private static CategoryTrafficSetting instance_ = new CategoryTrafficSetting();

	// limitation change observer
	private SettingChangeObserver observer = null;

	private long monthly_limitation = DEFAULT_LIMITATION_MONTHLY;
	private int billing_date = DEFAULT_BILLING_DATE;
	private int high_threshold = DEFAULT_HIGH_THRESHOLD;
	private int low_threshold = DEFAULT_LOW_THRESHOLD;
	private long plan_used_offset = DEFAULT_PLAN_USED_OFFSET;
	private long plan_used_offset_start_time = DEFAULT_PLAN_USED_OFFSET_START_TIME;

	// block and warning options per category
	private static final int DEFAULT_CATEGORY_BLOCKOPTIONS = 0; // no condition set
	private static final boolean DEFAULT_WARN_OPTION =  true;

	private static final int DEFAULT_HIGH_THRESHOLD = 80;
	private static final int DEFAULT_LOW_THRESHOLD = 50;

	/**
	 * Returned by getMonthlyLimitation when no limit has been stored.
	 */
	public static final long DEFAULT_LIMITATION_MONTHLY = -1L;

	public static final long MB = 1024 * 1024;

	private static final String KEY_DC_MONTHLY_LIMIT = "KEY_DC_MONTHLY_LIMIT";
	private static final String PREKEY_DC_CATEGORY_BLOCK = "PREKEY_DC_CATEGORY_BLOCK_";
	private static final String PREKEY_DC_WARN_OPTION = "PREKEY_DC_WARN_OPTION_";
	private static final String KEY_DC_BILLING_DATE = "KEY_DC_BILLING_DATE";
	private static final String KEY_DC_HIGH_THRESHOLD = "KEY_DC_HIGH_THRESHOLD";
	private static final String KEY_DC_LOW_THRESHOLD = "KEY_DC_LOW_THRESHOLD";
	private static final String KEY_DC_PLAN_USED_OFFSET = "KEY_DC_PLAN_USED_OFFSET";
	private static final String KEY_DC_PLAN_USED_OFFSET_START_TIME = "KEY_DC_PLAN_USED_OFFSET_START_TIME";
	private static final int DEFAULT_BILLING_DATE = 1;
	private static final long DEFAULT_PLAN_USED_OFFSET = 0;
	private static final long DEFAULT_PLAN_USED_OFFSET_START_TIME = 0;

	public static CategoryTrafficSetting getInstance() {
		return instance_;
	}

	private CategoryTrafficSetting() {
		loadSetting();
	}

	/**
	 * Only one observer is kept; a second registration replaces the first, and passing null stops
	 * notifications.
	 */
	public void registerLimitChangeObserver(SettingChangeObserver observer) {
		this.observer = observer;
	}

	private void notifyLimitChange() {
		dump();
		if (observer != null) {
			observer.limitChanged();
		}
	}

	private void notifyWarningChange(DataCondition condition, boolean warning) {
		dump();
		if (observer != null) {
			observer.warningChanged(condition, warning);
		}
	}
	
	/**
	 * Clears the stored offset and start time, and the plan_used_offset fields in this instance.
	 */
	private void notifyPlanChange() {
		cleanPlanUsedOffset();		
		if (observer != null) {
			observer.planChanged();
		}
	}

	private void loadSetting() {
		SharedPreferences pref = Z7Shared.context.getSharedPreferences(
				Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
		if (m_logger.isInfo()) {
			m_logger.info("loadSetting");
		}

		try {
			monthly_limitation = pref.getLong(KEY_DC_MONTHLY_LIMIT,
					DEFAULT_LIMITATION_MONTHLY);
			
			billing_date = pref.getInt(KEY_DC_BILLING_DATE,
					DEFAULT_BILLING_DATE);

			high_threshold = pref.getInt(KEY_DC_HIGH_THRESHOLD,
					DEFAULT_HIGH_THRESHOLD);
			low_threshold = pref.getInt(KEY_DC_LOW_THRESHOLD,
					DEFAULT_LOW_THRESHOLD);
			plan_used_offset = pref.getLong(KEY_DC_PLAN_USED_OFFSET,
					DEFAULT_PLAN_USED_OFFSET);			
			plan_used_offset_start_time = pref.getLong(KEY_DC_PLAN_USED_OFFSET_START_TIME,
					DEFAULT_PLAN_USED_OFFSET_START_TIME);	
		} catch (ClassCastException ce) {
			// A stored value of the wrong type throws ClassCastException. Fields read before the
			// failure keep their stored values, and the rest keep their current values. All six
			// plan keys are then removed so the next load falls back to defaults, while category
			// and warning keys stay as they are.
			if (m_logger.isError()) {
				m_logger.error(ce.getMessage());
			}

			pref.edit()
					.remove(KEY_DC_MONTHLY_LIMIT)
					.remove(KEY_DC_BILLING_DATE)
					.remove(KEY_DC_HIGH_THRESHOLD)
					.remove(KEY_DC_LOW_THRESHOLD)
					.remove(KEY_DC_PLAN_USED_OFFSET_START_TIME)					
					.remove(KEY_DC_PLAN_USED_OFFSET).commit();
		}
		dump();
	}

	// override old plan
	public void setPlanUsedOffset(long offset) {
		// The start time is what TimeConverter.getPlanStartTime returns for the current time and
		// the stored billing date. A later setBillingDate clears both values, and no observer is
		// notified here.
		plan_used_offset = offset;
		plan_used_offset_start_time = TimeConverter.getPlanStartTime(
				System.currentTimeMillis(), billing_date, false);
		
		Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).edit()
				.putLong(KEY_DC_PLAN_USED_OFFSET, plan_used_offset)
				.putLong(KEY_DC_PLAN_USED_OFFSET_START_TIME, plan_used_offset_start_time)
				.commit();
	}
	
	/**
	 * Writes 0 for both keys, matching the defaults, so a later loadSetting reads the same cleared
	 * state.
	 */
	public void cleanPlanUsedOffset() {
		plan_used_offset = DEFAULT_PLAN_USED_OFFSET;
		plan_used_offset_start_time = DEFAULT_PLAN_USED_OFFSET_START_TIME;
		Z7Shared.context
		.getSharedPreferences(Z7Shared.context.getPackageName(),
				Context.MODE_PRIVATE).edit()
		.putLong(KEY_DC_PLAN_USED_OFFSET, 0)
		.putLong(KEY_DC_PLAN_USED_OFFSET_START_TIME, 0)
		.commit();
	}

	public long getPlanUsedOffset() {
		return plan_used_offset;
	}
	
	public long getPlanUsedOffsetStartTime() {
		return plan_used_offset_start_time;
	}
	

	/**
	 * The key is the prefix plus the enum constant name, e.g.
	 * PREKEY_DC_CATEGORY_BLOCK_DATA_CATEGORY_VIDEO. The observer is not told of this change.
	 */
	public void setCategoryOptions(DataCategory category, int options) {
		Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).edit()
				.putInt(PREKEY_DC_CATEGORY_BLOCK + category, options).commit();
	}
	
	/**
	 * Returns 0, meaning no condition bits, for a category that was never saved.
	 */
	public int getCategoryOptions(DataCategory category) {
		return Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).getInt(PREKEY_DC_CATEGORY_BLOCK + category, DEFAULT_CATEGORY_BLOCKOPTIONS);
	}
	
	/**
	 * The key is the prefix plus the condition name, e.g. PREKEY_DC_WARN_OPTION_PLAN_HIGH, and the
	 * observer hears the new flag only after the commit.
	 */
	public void setWarningEnable(DataCondition condition, boolean warning) {
		Z7Shared.context
		.getSharedPreferences(Z7Shared.context.getPackageName(),
				Context.MODE_PRIVATE).edit()
				.putBoolean(PREKEY_DC_WARN_OPTION + condition, warning).commit();
		notifyWarningChange(condition, warning);
	}
	
	/**
	 * Defaults to true, so warnings for a condition stay on until they are explicitly turned off.
	 */
	public boolean isWarningEnabled(DataCondition condition) {
		return Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).getBoolean(PREKEY_DC_WARN_OPTION + condition, DEFAULT_WARN_OPTION);
	}
	
	/**
	 * The field is updated first, so getMonthlyLimitation already returns the new value when the
	 * observer is told at the end.
	 */
	public void setMonthlyLimitation(long limit) {
		monthly_limitation = limit;
		
		Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).edit()
				.putLong(KEY_DC_MONTHLY_LIMIT, limit).commit();
		
		notifyLimitChange();
	}

	public long getMonthlyLimitation() {
		return monthly_limitation;
	}

	/**
	 * Goes through notifyPlanChange, which clears the stored used offset and its start time before
	 * the observer's planChanged runs.
	 */
	public void setBillingDate(int date) {
		billing_date = date;
		Z7Shared.context
		.getSharedPreferences(Z7Shared.context.getPackageName(),
				Context.MODE_PRIVATE).edit()
				.putInt(KEY_DC_BILLING_DATE, date).commit();
		
		notifyPlanChange();
	}

	public int getBillingDate() {
		return billing_date;
	}

	public int getHighThreshold() {
		return high_threshold;
	}

	public void setHighThreshold(int used) {
		high_threshold = used;
		Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).edit()
				.putInt(KEY_DC_HIGH_THRESHOLD, high_threshold).commit();
		
		notifyLimitChange();
	}

	public int getLowThreshold() {
		return low_threshold;
	}

	public void setLowThreshold(int used) {
		low_threshold = used;
		Z7Shared.context
				.getSharedPreferences(Z7Shared.context.getPackageName(),
						Context.MODE_PRIVATE).edit()
				.putInt(KEY_DC_LOW_THRESHOLD, low_threshold).commit();
		
		notifyLimitChange();
	}

	private void dump() {
		if (m_logger.isDebug()) {
			m_logger.debug("monthly_limitation:" + monthly_limitation);
			m_logger.debug("billing_date:" + billing_date);
			m_logger.debug("high_threshold:" + high_threshold);
			m_logger.debug("low_threshold:" + low_threshold);
			m_logger.debug("plan_used_offset:" + plan_used_offset);
			m_logger.debug("plan_used_offset_start_time:" + plan_used_offset_start_time);
		}
	}

}
