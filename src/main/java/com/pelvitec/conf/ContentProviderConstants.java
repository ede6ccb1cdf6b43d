/*
 * Names the provider authority, the tables and columns, and the content URIs shared by the
 * preference, app package and block history helpers. Each full URI joins the content scheme, the
 * authority and a path segment. The separate path constants hold only that segment, and the block
 * history URIs nest daily views under the history path.
 */
package com.pelvitec.conf;

public interface ContentProviderConstants {

    String URI_AUTHORITY = "com.pelvitec.asimov.ocengine.engineContentProvider";

    String COLUMN_APP_PACKAGE_NAME = "name";
    String COLUMN_APP_UID = "uid";
    String COLUMN_APP_INSTALLED = "installed";
    String COLUMN_APP_USER_CERT_TRUSTED = "user_cert_trusted";
    String COLUMN_AD_NETWORKS_LIST = "adnetworks";
    String COLUMN_AD_NETWORK_FOUND = "adnetworkfound";
    String COLUMN_AD_NETWORK_SSL = "adnetworkssl";
    String COLUMN_APP_SHARED_USER_ID = "shared_user_id";
    String COLUMN_APP_LABEL = "label";
    String COLUMN_APP_VERSION_CODE = "version_code";
    String COLUMN_APP_VERSION_NAME = "version_name";
    String COLUMN_APP_LAST_UPDATED_TIME = "last_updated_time";


    String COLUMN_PKTBLOCK_FIREWALL_WIFI = "pkt_block_firewall_wifi";
    String COLUMN_PKTBLOCK_FIREWALL_MOBILE = "pkt_block_firewall_mobile";
    String COLUMN_PKTBLOCK_SNOOZE = "pkt_block_snooze";
    String COLUMN_PKTBLOCK_NOTIFIED = "pkt_block_notify";
    String COLUMN_PKTBLOCK_SNOOZE_BYPASS = "pkt_block_snooze_bypass";
    String COLUMN_PKTBLOCK_FIREWALL_BYPASS = "pkt_block_firewall_bypass";
    String COLUMN_PKTBLOCK_IPV6 = "pkt_block_ipv6";
    String LEGACY_COLUMN_PKTBLOCK_W_SCR_OFF = "pkt_block_w_scr_off";
    String LEGACY_COLUMN_PKTBLOCK_M_SCR_OFF = "pkt_block_m_scr_off";
    String LEGACY_COLUMN_PKTBLOCK_M_SCR_ON = "pkt_block_m_scr_on";
    String LEGACY_COLUMN_PKTBLOCK_W_SCR_ON = "pkt_block_w_scr_on";
    String TABLE_APP_PACKAGE = "app_package_info";
    String URI_PATH_APPPACKAGE = "app";
    String URI_APP_PACKAGE = "content://" + URI_AUTHORITY + "/" + URI_PATH_APPPACKAGE;

    String URI_APP_PKTBLOCK = "content://" + URI_AUTHORITY + "/pktblock";
    String URI_PATH_APP_PKTBLOCK = "pktblock";
    String URI_APP_TMP_FIREWALL = "content://" + URI_AUTHORITY + "/firewall";
    String URI_PATH_APP_TMP_FIREWALL = "firewall";
    /**
     * The uids path is nested under pktblock, while its path constant holds only the final
     * segment.
     */
    String URI_APP_PKTBLOCK_UIDS = "content://" + URI_AUTHORITY + "/pktblock/uids";
    String URI_PATH_APP_UIDS = "uids";

    String COLUMN_FIREWALL_INITIAL_M_BLOCK = "firewall_init_m_block";
    String COLUMN_FIREWALL_INITIAL_W_BLOCK = "firewall_init_w_block";

    String COLUMN_FIREWALL_DISABLE_TIME = "firewall_disable_time";

    String COLUMN_AD_CLEAR_TIME = "ad_clear_time";
    String COLUMN_HTTPS_NOTIFY_TIME = "https_notify_time";
	
	String TABLE_PREFERENCE = "engine_preference";
	/**
	 * Preferences are rows of key and value text. PreferenceBase selects rows by key and converts
	 * the value text to the requested type.
	 */
	String COLUMN_PREFERENCE_KEY = "key";
	String COLUMN_PREFERENCE_VALUE = "value";
	String URI_PREFERENCE = "content://" + URI_AUTHORITY + "/preference";
	String URI_PATH_PREFERENCE = "preference";
	
	String TABLE_BLOCK_LOGS = "block_logs";
	String URI_BLOCK_LOGS = "content://" + URI_AUTHORITY + "/block_logs";
	String URI_PATH_BLOCK_LOGS = "block_logs";
	
	String COLUMN_BLOCK_LOGS_ID = "id";
	String COLUMN_BLOCK_LOGS_DATA_CATEGORY = "data_category";
	String COLUMN_BLOCK_LOGS_BLOCK_TYPE = "block_type";
	String COLUMN_BLOCK_LOGS_HOST = "host";
	String COLUMN_BLOCK_LOGS_TIME_STAMP = "time_stamp";
	String COLUMN_BLOCK_LOGS_APP_NAME = "app_name";
	String COLUMN_BLOCK_LOGS_APP_ID = "app_id";

    String TABLE_BLOCK_HISTORY = "block_history";
    String URI_BLOCK_HISTORY = "content://" + URI_AUTHORITY + "/block_history";
    String URI_PATH_BLOCK_HISTORY = "block_history";

    /**
     * Resolves to the history URI followed by /daily_per_app, and the daily statistic URI below
     * follows the same pattern.
     */
    String URI_BLOCK_HISTORY_DAILY_PER_APP = "content://" + URI_AUTHORITY + "/" + URI_PATH_BLOCK_HISTORY + "/daily_per_app";
    String URI_PATH_BLOCK_HISTORY_DAILY_PER_APP = "daily_per_app";

    String URI_BLOCK_HISTORY_DAILY_STATISTIC = "content://" + URI_AUTHORITY + "/" + URI_PATH_BLOCK_HISTORY + "/daily_statistic";
    String URI_PATH_BLOCK_HISTORY_DAILY_STATISTIC = "daily_statistic";

    /**
     * BlockHistoryBase writes the app uid under the column named app_name and the number of days
     * since the epoch under timestamp.
     */
    String COLUMN_H_UID = "app_name";
    String COLUMN_H_TYPE = "block_type";
    String COLUMN_H_TIMESTAMP = "timestamp";
    String COLUMN_H_COUNT = "count";
}
