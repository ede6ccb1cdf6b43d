/*
 * Holds one network quality measurement: its timestamp, network status, server, round-trip time,
 * packet loss, sample size and value, plus up to three location levels. All fields are public and
 * set by the constructor, and toString renders them as one comma-separated line.
 */
package com.pelvitec.statistic;

/*
 * data set for QoE problem
 *
 */
public class QoEParameters {
	public long mTimestamp;
	public int mNetStatus;
	public String mServer;
	public int mRTT;
	public int mPacketLoss;
	public int mSampleSize;
	public int mValue;
	public QoeLocation mLoc_lv1;
	public QoeLocation mLoc_lv2;
	public QoeLocation mLoc_lv3;
	
	public QoEParameters(long timestamp, int netStatus,
			String server, int rtt, int packetloss, 
			int sampleSize, int value,
			QoeLocation loc_lv1, QoeLocation loc_lv2, 
			QoeLocation loc_lv3) {
		this.mTimestamp = timestamp;
		this.mNetStatus = netStatus;
		this.mServer = server;
		this.mRTT = rtt;
		this.mPacketLoss = packetloss;
		this.mSampleSize = sampleSize;
		this.mValue = value;
		this.mLoc_lv1 = loc_lv1;
		this.mLoc_lv2 = loc_lv2;
		this.mLoc_lv3 = loc_lv3;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("timeStamp:").append(mTimestamp).append(",");
		sb.append("networktype:").append(mNetStatus).append(",");
		sb.append("server:").append(mServer).append(",");
		sb.append("RTT:").append(mRTT).append(",");
		sb.append("PacketLoss:").append(mPacketLoss).append(",");
		sb.append("SampleSize:").append(mSampleSize).append(",");
		sb.append("Value:").append(mValue);
		// A location level is written only when it is present, so a null level leaves neither a
		// label nor a separator; QoeLocation's own toString supplies the text.
		if (mLoc_lv1 != null) {
			sb.append(",location1:").append(mLoc_lv1.toString());
		}
		if (mLoc_lv2 != null) {
			sb.append(",location2:").append(mLoc_lv2.toString());
		}
		if (mLoc_lv3 != null) {
			sb.append(",location3:").append(mLoc_lv3.toString());
		}
		return sb.toString();
	}
}
