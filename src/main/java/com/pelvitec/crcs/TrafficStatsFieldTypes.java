/*
 * Defines the integer tags for fields of a traffic statistics record and an enum of traffic scopes
 * (total, mobile and 4G), each with a one-byte number and the string name sent for it.
 */
package com.pelvitec.crcs;

public final class TrafficStatsFieldTypes {
	public final static int TRAFFIC_FIELD_INTERFACE = 1;
	public final static int TRAFFIC_FIELD_IN = 2;
	public final static int TRAFFIC_FIELD_OUT = 3;
	public final static int TRAFFIC_FIELD_OPTIMIZATION = 4;
	public final static int TRAFFIC_FIELD_SEQUENCE_NUM = 5;

	private TrafficStatsFieldTypes() {
	}

	public enum TrafficType {
		TOTAL((byte) 0, "total"), MOBILE((byte) 1, "mobile"), FOUR_G((byte) 2, "4g");

		private final byte number;
		private final String type;

		private TrafficType(byte num, String inter) {
			number = num;
			type = inter;
		}

		public byte getNumber() {
			return number;
		}

		public final String getType() {
			return type;
		}

	}
}
