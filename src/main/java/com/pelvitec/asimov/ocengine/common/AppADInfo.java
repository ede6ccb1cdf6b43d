/*
 * Adds up ad statistics for one app: totals for all ads and for blocked ads, ad bytes, and the
 * app's whole traffic. It also keeps per-rule totals in two maps keyed by rule name. Callers start
 * from the constructor or createZeroADInfo and then call addADInfo or addBlockedADInfo as counts
 * arrive. Parceling writes the scalars first, then a Bundle holding both maps as Serializable
 * values; the private constructor reads them back in the same order.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Ad info for an APP.
 */
public class AppADInfo implements Parcelable {

	private String appName;
	private String appId;
	private int blockedAdCount;
	private int adCount;
	private long adTraffic;
	private long appTraffic;
	private HashMap<String, Integer> ruleCounts = new HashMap<String, Integer>();
	private HashMap<String, Integer> blockedRuleCounts = new HashMap<String, Integer>();

	private AppADInfo(Parcel source) {
		appName = source.readString();
		appId = source.readString();
		blockedAdCount = source.readInt();
		adCount = source.readInt();
		adTraffic = source.readLong();
		appTraffic = source.readLong();

		Bundle bd = source.readBundle();
		// The maps come back as unchecked casts from the bundle, and an absent key gives null.
		// addADInfo and addBlockedADInfo recreate a null map on first use.
		ruleCounts = (HashMap<String, Integer>) bd
				.getSerializable("ruleMap");
		blockedRuleCounts = (HashMap<String, Integer>) bd
				.getSerializable("blockedRuleMap");
	}

	/**
	 * Constructor for AppADInfo.
	 * 
	 * @param appName
	 * @param appId
	 */
	public AppADInfo(String appName, String appId) {
		this.appName = appName;
		this.appId = appId;
		this.blockedAdCount = 0;
		this.adCount = 0;
		this.adTraffic = 0;
		this.appTraffic = 0;
	}

	/**
	 * Get app ad info by app id.
	 * 
	 * @param appName
	 * @param appId
	 *            package id
	 * @return zero ad info
	 */
	public static AppADInfo createZeroADInfo(String appName, String appId,
			long appBytes) {
		// All counts start at zero with empty rule maps; only the app's total traffic is filled
		// in.
		AppADInfo appInfo = new AppADInfo(appName, appId);
		appInfo.setAppTraffic(appBytes);
		return appInfo;
	}

	/**
	 * add ad count to the existing app ad info.
	 * 
	 * @param ruleName
	 * @param count
	 * @param allBytes
	 */
	public void addADInfo(String ruleName, int count, long allBytes) {
		// Both totals grow on every call, whatever the rule; count and allBytes are added as given
		// without a range check. Example: ("r1", 2, 100) then ("r1", 3, 50) leaves adCount 5,
		// adTraffic 150, and ruleCounts {r1=5}.
		this.adTraffic += allBytes; // aggregate AD traffic
		this.adCount += count;

		// add ad count for each rule
		int currentTagCount = 0;
		if (ruleCounts != null) {
			if (ruleCounts.containsKey(ruleName)) {
				currentTagCount = ruleCounts.get(ruleName);
			}
		} else {
			ruleCounts = new HashMap<String, Integer>();
		}
		currentTagCount += count;
		// put replaces the rule's old total with the new sum, so each rule keeps a single running
		// entry.
		ruleCounts.put(ruleName, currentTagCount);
	}

	/**
	 * add blocked ad count to the existing app ad info.
	 * 
	 * @param ruleName
	 * @param count
	 */
	public void addBlockedADInfo(String ruleName, int count) {
		// Blocked ads carry no byte count, so adTraffic is untouched here and only the blocked
		// totals change.
		this.blockedAdCount += count;

		// add ad count for each rule
		int currentTagCount = 0;
		if (blockedRuleCounts != null) {
			if (blockedRuleCounts.containsKey(ruleName)) {
				currentTagCount = blockedRuleCounts.get(ruleName);
			}
		} else {
			blockedRuleCounts = new HashMap<String, Integer>();
		}
		currentTagCount += count;
		blockedRuleCounts.put(ruleName, currentTagCount);
	}

	/**
	 * for pretty print
	 */
	public String toString() {
		StringBuffer result1 = new StringBuffer();

		result1.append("APP name: ").append(appName).append(",");
		result1.append("ID: ").append(appId).append(",");
		result1.append("blocked count: ").append(this.blockedAdCount)
				.append(",");
		result1.append("ad count: ").append(this.adCount).append(",");
		result1.append("ADbytes: ").append(this.adTraffic).append(",");
		result1.append("APP all bytes: ").append(this.appTraffic).append(",");

		// Both maps are read here without the null checks the add methods use; objects built by
		// the public constructor always have non-null maps.
		result1.append("rule map size: ").append(ruleCounts.size());
		result1.append("blocked rule map size: ").append(
				blockedRuleCounts.size());

		return result1.toString();
	}

	public String getAppName() {
		return appName;
	}

	public String getID() {
		return appId;
	}

	public int getBlockedADCount() {
		return blockedAdCount;
	}

	public int getADCount() {
		return adCount;
	}

	public long getADTraffic() {
		return adTraffic;
	}

	public long getAppTraffic() {
		return this.appTraffic;
	}

	public void setAppTraffic(long allTraffic) {
		this.appTraffic = allTraffic;
	}

	/**
	 * The live map is returned, so changes made by a caller alter this object's counts and what it
	 * parcels.
	 */
	public Map<String, Integer> getRuleCountInfo() {
		return this.ruleCounts;
	}

	public Map<String, Integer> getBlockedRuleCountInfo() {
		return this.blockedRuleCounts;
	}

	/**
	 * HashMap iteration order is unspecified, so this is some rule key, not the first one added or
	 * the most frequent one. It returns "" when the map is null or empty.
	 */
	public String getFirstRule() {
		String str = "";
		if (this.ruleCounts != null) {
			Set<String> keys = this.ruleCounts.keySet();
			Iterator<String> iter = keys.iterator();
			if (iter.hasNext()) {
				str = iter.next();
			}
		}
		return str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the private Parcel constructor field for field; adding a
		// field means changing both places.
		dest.writeString(appName);
		dest.writeString(appId);
		dest.writeInt(blockedAdCount);
		dest.writeInt(adCount);
		dest.writeLong(adTraffic);
		dest.writeLong(appTraffic);

		Bundle bundle = new Bundle();
		bundle.putSerializable("ruleMap", this.ruleCounts);
		bundle.putSerializable("blockedRuleMap",
				this.blockedRuleCounts);
		dest.writeBundle(bundle);

	}

	public static final Parcelable.Creator<AppADInfo> CREATOR = new Parcelable.Creator<AppADInfo>() {

		@Override
		public AppADInfo createFromParcel(Parcel source) {
			return new AppADInfo(source);
		}

		@Override
		public AppADInfo[] newArray(int size) {
			return new AppADInfo[size];
		}

	};

}
