/*
 * Records one domain's cookie counts and policy state and parcels them. AppCookieBlockedInfo keys
 * these records by domain and sums their blocked counts.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

public class CookieBlockedInfo implements Parcelable {
    public static final Parcelable.Creator<CookieBlockedInfo> CREATOR = new Parcelable.Creator<CookieBlockedInfo>() {
		
		@Override
		public CookieBlockedInfo createFromParcel(Parcel source) {
			return new CookieBlockedInfo(source);
		}

		@Override
		public CookieBlockedInfo[] newArray(int size) {
			return new CookieBlockedInfo[size];
		}
	};

    private String domainName;
	private int blockedCnt;
    /**
     * Set only from a parcel; the other constructors leave it at 0.
     */
    private int allowedCount;
	private int curState;

	public static final int OC_SUSPICIOUS_POLICY_BLOCK = 0;
	public static final int OC_SUSPICIOUS_POLICY_UNBLOCK = 1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor: domain, blocked count, allowed
		// count, state.
		dest.writeString(domainName);
		dest.writeInt(blockedCnt);
        dest.writeInt(allowedCount);
		dest.writeInt(curState);
	}
	
	CookieBlockedInfo() {
		
	}

	public CookieBlockedInfo(String domain, int blocked, int cstate) {
		this.domainName = domain;
		this.blockedCnt = blocked;
		this.curState = cstate;
	}

	private CookieBlockedInfo(Parcel source) {
		
		this.domainName = source.readString();
		this.blockedCnt = source.readInt();
        this.allowedCount = source.readInt();
		this.curState = source.readInt();
	}
	
	public String getDomainName() {
		return this.domainName;
	}
	
	public int getBlockedCount() {
		return this.blockedCnt;
	}
	
	public int getCurrentState() {
		return this.curState;
	}

	public void setState(int state) {
		this.curState = state;
	}

	/**
	 * Changes made after AppCookieBlockedInfo has built its map do not reach that object's total,
	 * which is summed only once.
	 */
	public void incrementBlockedCount(int i) {
		this.blockedCnt += i;
	}

	@Override
	public String toString() {
		// Prints as domain : state : blocked count, e.g. a.com : 0 : 3.
		return this.domainName + " : " + this.curState + " : " + this.blockedCnt;
	}

    public int getAllowedCount() {
        return allowedCount;
    }
}
