/*
 * Tracks which DataConditions each DataCategory has configured and which of those are currently
 * triggered. The configured lists come from the masks in CategoryTrafficSetting and change only
 * through setCategoryConditions. enableCondition, disableCondition and
 * refreshBlockedAfterConfigureChanged move conditions into or out of the blocked lists. A category
 * counts as blocked while its blocked list is non-empty. isCategoriesBlocked also honours a pause
 * flag, which pauseRestrictions sets and resumeRestrictions clears. Every list in the two maps is
 * created in the constructor and later edited in place.
 */
package com.pelvitec.asimov.ocengine.datacontrol;

import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCategoryManager {
	private static final Logger m_logger = Logger
			.getLogger(DataCategoryManager.class);
	private Map<DataCategory, List<DataCondition>> mConfiguredConditions;
	private Map<DataCategory, List<DataCondition>> mBlockedConditions;
	/**
	 * Volatile so a pause or resume made on one thread is seen by isCategoriesBlocked on another
	 * without locking.
	 */
	private volatile boolean mRestrictionsPaused;

	public DataCategoryManager() {
		mConfiguredConditions = new HashMap<DataCategory, List<DataCondition>>();
		mBlockedConditions = new HashMap<DataCategory, List<DataCondition>>();
		// initialize the map
		for (DataCategory category : DataCategory.values()) {
			// Both maps get an empty list for every category first, so later get calls never
			// return null for a known category.
			mConfiguredConditions.put(category, new ArrayList<DataCondition>());
			mBlockedConditions.put(category, new ArrayList<DataCondition>());
		}
		// initialize block list
		for (DataCategory category : DataCategory.values()) {
			// needSave is false because the masks were just read from preferences, so writing them
			// back would change nothing.
			setCategoryConditions(category,	
					CategoryTrafficSetting.getInstance().getCategoryOptions(category), false);
		}
	}

	/**
	 * Rebuilds the configured list from the mask and leaves the blocked list untouched: a mask of
	 * 5 gives PLAN_HIGH (1) and DAILY_LIMIT (4).
	 */
	public void setCategoryConditions(DataCategory category, int dataConditionMask, boolean needSave) {
		List<DataCondition> lst = mConfiguredConditions.get(category);
		lst.clear();
		for (DataCondition c : DataCondition.values()) {
			if (DataCondition.isSet(dataConditionMask, c)) {
				lst.add(c);
			}
		}
		if (needSave) {
			CategoryTrafficSetting.getInstance().setCategoryOptions(category, dataConditionMask);
		}
	}

	public int getCategoryConditions(DataCategory category) {
		return combineConditions(mConfiguredConditions.get(category));
	}

	private int combineConditions(List<DataCondition> conditions) {
		int mask = 0;
		if (conditions != null) {
			for (DataCondition c : conditions) {
				mask = mask | c.getId();
			}
		}
		return mask;
	}

	public boolean isCategoriesBlocked(int dataCategoryMask) {
		// While paused this returns false even if categories have blocked conditions;
		// isCategoryBlocked on its own ignores the pause.
		if (!mRestrictionsPaused) {
			for (DataCategory category : DataCategory.values()) {
				if (DataCategory.isSet(dataCategoryMask, category) && isCategoryBlocked(category)) {
					return true;
				}
			}
		}
		return false;
	}
	public boolean isCategoryBlocked(DataCategory category) {
		List<DataCondition> conditions = mBlockedConditions.get(category);
		return (conditions != null) ? !conditions.isEmpty() : false;
	}
	
	/**
	 * Only categories that configured the condition are affected, and the contains check keeps a
	 * repeated enable from adding a duplicate.
	 */
	public void enableCondition(DataCondition condition) {
		for (DataCategory category: mConfiguredConditions.keySet()) {
			List<DataCondition> configureConditions = mConfiguredConditions.get(category);
			// block if this category has set the condition
			if (configureConditions != null && configureConditions.contains(condition)) {
				List<DataCondition> blockedConditions = mBlockedConditions.get(category);

				if (blockedConditions != null && !blockedConditions.contains(condition)) {
					blockedConditions.add(condition);
				}
				
				setCategoryBlocked(category, true);
			}
		}
	}
	
	public void disableCondition(DataCondition condition) {
		for (DataCategory category: mConfiguredConditions.keySet()) {
			List<DataCondition> configureConditions = mConfiguredConditions.get(category);
			// stop  if this category has set the condition
			if (configureConditions != null &&  configureConditions.contains(condition)) {
				List<DataCondition> blockedConditions = mBlockedConditions.get(category);
				if (blockedConditions != null && blockedConditions.contains(condition)) {
					blockedConditions.remove(condition);
				}
				// stop block category if all conditions clear
				if (blockedConditions == null || blockedConditions.isEmpty()) {
					setCategoryBlocked(category, false);
				}
			}
		}
	}

	/**
	 * Looks only at the DATA_CATEGORY_ALL configured list and compares conditions by id.
	 */
	public boolean hasConditionInMobile(DataCondition condition) {
		boolean ret = false;
		List<DataCondition> configureConditions = mConfiguredConditions
				.get(DataCategory.DATA_CATEGORY_ALL);
		if (configureConditions != null) {
			for (DataCondition c : configureConditions) {
				if (c.getId() == condition.getId()) {
					ret = true;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Relies on the constructor having put lists for ALL and BACKGROUND, and returns true when
	 * either has any configured condition.
	 */
	public boolean hasBlockCondition() {
		boolean ret = false;
		List<DataCondition> allDataconditions = mConfiguredConditions
				.get(DataCategory.DATA_CATEGORY_ALL);
		List<DataCondition> bgConditions = mConfiguredConditions
				.get(DataCategory.DATA_CATEGORY_BACKGROUND);
		boolean bAllData = !allDataconditions.isEmpty();
		boolean bBgData = !bgConditions.isEmpty();
		m_logger.debug("has all data condition:" + bAllData
				+ ", background condition:" + bBgData);
		
		if (bAllData || bBgData) {
			ret = true; 
		} 
		
		return ret;
	}

	public void refreshBlockedAfterConfigureChanged(DataCategory category, Map<DataCondition, Boolean> notifyMap) {
		List<DataCondition> blocked = mBlockedConditions
				.get(category);
		if (blocked == null) {
			blocked = new ArrayList<DataCondition>();
		}
		blocked.clear();
		// notifyMap must hold an entry for every configured condition of this category, since a
		// missing one yields null and unboxing it throws.
		for (DataCondition c : mConfiguredConditions.get(category)) {
			if (notifyMap.get(c).booleanValue()) {
				blocked.add(c);
			} 
		}
		refreshCategoryBlocked(category);
	}


	/**
	 * The flag is set before refreshing, so setCategoryBlocked logs the new paused state for each
	 * category.
	 */
	public void pauseRestrictions() {
		mRestrictionsPaused = true;
		for (DataCategory category : mBlockedConditions.keySet()) {
			refreshCategoryBlocked(category);
		}
	}

	public void resumeRestrictions() {
		mRestrictionsPaused = false;
		for (DataCategory category : mBlockedConditions.keySet()) {
			refreshCategoryBlocked(category);
		}
	}

	private void refreshCategoryBlocked(DataCategory category) {
		setCategoryBlocked(category, isCategoryBlocked(category));
	}

	private void setCategoryBlocked(DataCategory category, boolean	blocked) {
		if (m_logger.isDebug()) {
			m_logger.debug("setCategoryBlocked DataCategory:" + category
					+ " blocked:" + blocked
					+ " paused:" + mRestrictionsPaused);
		}

		// blocking is only logged; no action is taken per category yet
		if (DataCategory.DATA_CATEGORY_ALL == category) {
		} else if (DataCategory.DATA_CATEGORY_BACKGROUND != category) {
		}
	}


}
