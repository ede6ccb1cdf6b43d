/*
 * Defines the integer tags for fields of a system report record and an enum of report kinds, each
 * carrying a one-byte number and the string name reported for it. Both are fixed per constant, so
 * changing either alters what readers of these reports receive.
 */
package com.pelvitec.crcs;

public final class SystemFieldTypes {
	public final static int SYSTEM_FIELD_KEY = 1;
	public final static int SYSTEM_FIELD_VALUE = 2;
	public final static int SYSTEM_FIELD_SEQUENCE_NUM = 3;

	private SystemFieldTypes() {
	}

	public enum SystemReportType {
		BACKLIGHT((byte) 0, "backlight"), MEDIA_FOCUS((byte) 1, "media_focus"), APP_INSTALLED((byte) 2, "app_installed"), APP_UPDATED((byte) 3, "app_updated"), APP_REMOVED(
				(byte) 4, "app_removed"), APP_RESYNC((byte) 5, "app_resync"), GPS((byte) 6, "gps"), WAKELOCK((byte) 7, "wakelock"), CPU((byte) 8, "cpu"),

		CAREJECTION((byte) 9, "caRejection"), CLIENT_PROFILE((byte) 10, "client_profile"),

		LOCATION((byte) 11, "location"), CALL_STATE((byte) 12, "call_state"), FOREGROUND_APP((byte) 13, "foreground_app"),

		DEVICE_INFO((byte) 14, "dev_info"), MEMORY((byte) 15, "memory"),

		YT_TAGS((byte) 16, "yt_tags");

		/**
		 * Numbers run from 0 to 16 in declaration order, so each one fits in a byte.
		 */
		private final byte number;

		private final String type;

		private SystemReportType(byte num, String report_type) {

			number = num;
			type = report_type;

		}

		public byte getNumber() {

			return number;
		}

		public final String getType() {
			return type;
		}

	}
}
