/*
 * Defines int field identifiers plus six nested enums whose constants each hold a code and a text
 * label. Identifiers run 1 to 19 and then 30 to 51, leaving 20 to 29 unassigned, and none repeats.
 * Five enums store a one-byte code and RadioAware an int code; every enum numbers its constants
 * contiguously from 0 in declaration order. The enums are independent, so a code or label only
 * resolves within its own enum; "unknown", for instance, is a label in Protocol, ApplicationStatus
 * and NetworkInterface alike.
 */
package com.pelvitec.crcs;

public final class NetlogFieldTypes{

    private NetlogFieldTypes(){} // To make un-instantiable

    public static final int NETLOG_FIELD_CLIENT_IN = 1;
    public static final int NETLOG_FIELD_CLIENT_OUT = 2;
    public static final int NETLOG_FIELD_SERVER_IN = 3;
    public static final int NETLOG_FIELD_SERVER_OUT = 4;
    public static final int NETLOG_FIELD_CACHE_IN = 5;
    public static final int NETLOG_FIELD_CACHE_OUT = 6;
    public static final int NETLOG_FIELD_HOST = 7;
    public static final int NETLOG_FIELD_APPLICATION = 8;
    public static final int NETLOG_FIELD_APPLICATION_STATUS = 9;
    public static final int NETLOG_FIELD_OPERATION = 10;
    /**
     * The four PROTOCOL_L identifiers are consecutive, 11 to 14, so level n sits at 11 + n; for
     * example, PROTOCOL_L2 is 11 + 2 = 13.
     */
    public static final int NETLOG_FIELD_PROTOCOL_L0 = 11;
    public static final int NETLOG_FIELD_PROTOCOL_L1 = 12;
    public static final int NETLOG_FIELD_PROTOCOL_L2 = 13;
    public static final int NETLOG_FIELD_PROTOCOL_L3 = 14;
    public static final int NETLOG_FIELD_NETWORK_INTERFACE = 15;
    public static final int NETLOG_FIELD_REMOTE_HOST = 16;
    public static final int NETLOG_FIELD_REMOTE_PORT = 17;
    public static final int NETLOG_FIELD_PROXY_HOST = 18;
    public static final int NETLOG_FIELD_PROXY_PORT = 19;

    /**
     * Numbering resumes at 30 after the unused gap and is contiguous from here through 51.
     */
    public static final int NETLOG_FIELD_RESPONSE_DELAY = 30;
    public static final int NETLOG_FIELD_REQUEST_ID = 31;
    public static final int NETLOG_FIELD_STATUS_CODE = 32;
    public static final int NETLOG_FIELD_ERROR_CODE = 33;
    public static final int NETLOG_FIELD_CONTENT_TYPE = 34;
    public static final int NETLOG_FIELD_CONTENT_LENGTH = 35;
    public static final int NETLOG_FIELD_HEADER_LENGTH = 36;
    public static final int NETLOG_FIELD_RESPONSE_HASH = 37;
    public static final int NETLOG_FIELD_CACHING_DECISION_INFORMATION = 38;
    public static final int NETLOG_FIELD_OPTIMIZATION = 39;
    public static final int NETLOG_FIELD_DST_PORT = 40;
    public static final int NETLOG_FIELD_SUBSCRIPTION_ID = 41;

    /**
     * This block has the same four-level layout, shifted by 31 from the PROTOCOL_L block:
     * NET_PROTOCOL_L2 is 13 + 31 = 44.
     */
    public static final int NETLOG_FIELD_NET_PROTOCOL_L0 = 42;
    public static final int NETLOG_FIELD_NET_PROTOCOL_L1 = 43;
    public static final int NETLOG_FIELD_NET_PROTOCOL_L2 = 44;
    public static final int NETLOG_FIELD_NET_PROTOCOL_L3 = 45;

    public static final int NETLOG_FIELD_ORIGINATOR_ID = 46;
    public static final int NETLOG_FIELD_CSM_CREATION_TIME_SEC = 47;
    public static final int NETLOG_FIELD_RESPONSE_DURATION_SEC = 48;
    /**
     * The sequence field is 49 here, in the middle of the range, whereas the shorter field-type
     * classes in this package give it their last identifier, for example 9 in
     * ActiveNetworkFieldTypes.
     */
    public static final int NETLOG_FIELD_SEQUENCE_NUMBER = 49;

    public static final int NETLOG_FIELD_REQUEST_DELAY_MSEC = 50;
    public static final int NETLOG_FIELD_RADIO_AWARENESS_STATUS = 51;

    /**
     * Codes run 0x00 to 0x3C without gaps across 61 constants, so getNumber() equals ordinal();
     * since the code is stored explicitly, reordering the declarations would change ordinal() but
     * leave getNumber() as written.
     */
    public enum Operation {
        /**
         * Most labels begin with proxy_ or z7_, but several later ones, such as radio_up, analysis
         * and file_download, carry neither prefix, so the prefix does not classify every constant.
         */
        OP_PROXY_UNKNOWN ((byte) 0x00, "proxy_unknown"),
        OP_PROXY_CACHEABLE ((byte) 0x01, "proxy_cacheable"),
        OP_PROXY_UNCACHEABLE ((byte) 0x02, "proxy_uncacheable"),
        OP_PROXY_BLACKLISTED ((byte) 0x03, "proxy_blacklisted"),
        OP_PROXY_DNS ((byte) 0x04, "proxy_dns"),

        OP_Z7_UNKNOWN ((byte) 0x05, "z7_unknown"),
        OP_Z7_PING ((byte) 0x06, "z7_ping"),
        OP_Z7_ACK ((byte) 0x07, "z7_ack"),
        OP_Z7_NACK ((byte) 0x08, "z7_nack"),
        OP_Z7_DATA ((byte) 0x09, "z7_data"),
        OP_Z7_PACK ((byte) 0x0A, "z7_pack"),
        OP_Z7_STATUS ((byte) 0x0B, "z7_status"),

        OP_Z7_INVALIDATION_DATA ((byte) 0x0C, "z7_invalidation_data"),
        OP_Z7_START_POLL_CMD ((byte) 0x0D, "z7_start_poll_cmd"),
        OP_Z7_STOP_POLL_CMD ((byte) 0x0E, "z7_stop_poll_cmd"),
        OP_Z7_STOPPED_POLL ((byte) 0x0F, "z7_stopped_poll"),
        OP_Z7_HEARTBEAT_DATA ((byte) 0x10, "z7_heartbeat_data"),
        OP_Z7_REPORT ((byte) 0x11, "z7_report"),
        OP_Z7_POLICY_GET ((byte) 0x12, "z7_policy_get"),
        OP_Z7_POLICY_UPDATE ((byte) 0x13, "z7_policy_update"),
        OP_Z7_GET_CACHED_DATA ((byte) 0x14, "z7_get_cached_data"),

        OP_Z7_SET_CLUMPING ((byte) 0x15, "z7_set_clumping"),
        OP_Z7_FLUSH_CLUMPING ((byte) 0x16, "z7_flush_clumping"),

        OP_Z7_MIXED_LIST ((byte) 0x17, "z7_mixed_list"),
        OP_Z7_KEEPALIVE ((byte) 0x18, "z7_keepalive"),

        OP_Z7_GENERATE_CERT_KEY ((byte) 0x19, "z7_generate_cert_key"),

        /**
         * Blank lines only group the declarations visually; numbering runs straight across them,
         * so 0x19 above is followed directly by 0x1A here.
         */
        OP_PROXY_BYPASS ((byte) 0x1A, "proxy_bypass"),

        OP_PROXY_HTTPS_HANDSHAKE ((byte) 0x1B, "proxy_https_handshake"),

        OP_DEFERRED_APP_CLOSE ((byte) 0x1C, "deferred_app_close"),

        OP_DEFERRED_IDLE_CLOSE ((byte) 0x1D, "deferred_idle_close"),

        OP_ANALYSIS ((byte) 0x1E, "analysis"),

        OP_PROXY_CACHEABLE_APP_COMPRESSED ((byte) 0x1F, "proxy_cacheable_app_compressed"),
        OP_PROXY_UNCACHEABLE_APP_COMPRESSED ((byte) 0x20, "proxy_uncacheable_app_compressed"),

        OP_RADIO_UP((byte) 0x21, "radio_up"),
        OP_PROXY_DNS_DELAYED ((byte) 0x22, "proxy_dns_delayed"),

        OP_PROXY_TCP((byte) 0x23, "proxy_tcp"),
        /**
         * This label is abbreviated: lower-casing the name and dropping OP_ gives
         * proxy_tc_handshake, not proxy_tc_hs, so labels cannot be rebuilt from name().
         */
        OP_PROXY_TC_HANDSHAKE ((byte) 0x24, "proxy_tc_hs"),
        OP_SUBSCRIPTION_STATE_CHANGE ((byte) 0x25, "subscription_state_change"),
        OP_PROXY_SSL_HANDSHAKE ((byte) 0x26, "proxy_ssl_hs"),
        OP_PROXY_STREAM ((byte) 0x27, "proxy_stream"),
        OP_PROXY_SQUID_HANDSHAKE ((byte) 0x28, "proxy_squid_hs"),
        OP_PROXY_SSL_SPLIT_HANDSHAKE ((byte) 0x29, "proxy_ssl_split_hs"),
        OP_PROXY_SSL_LOCAL_HANDSHAKE ((byte) 0x2A, "proxy_ssl_local_hs"),
        OP_PROXY_SSL_REMOTE_HANDSHAKE ((byte) 0x2B, "proxy_ssl_remote_hs"),
        OP_PROXY_SSL_SIGNALING ((byte) 0x2C, "proxy_ssl_signaling"),
        OP_PROXY_HTTP_UNKNOWN ((byte) 0x2D, "proxy_http_unknown"),
        OP_PROXY_INCOMPLETE ((byte) 0x2E, "proxy_incomplete"),
        OP_PROXY_TCP_CONNECT_HANDSHAKE ((byte) 0x2F, "proxy_tcp_connect_hs"),
        OP_CONNECTION_TEARDOWN ((byte) 0x30, "connection_teardown"),
        OP_PROXY_TC_DICTIONARY_DOWNLOAD ((byte) 0x31, "proxy_tc_dictionary_download"),
        OP_PROXY_NETWORK_SOCKET_CLOSURE ((byte) 0x32, "proxy_network_socket_closure"),
        OP_Z7_CONNECTION_TEARDOWN ((byte) 0x33, "z7_connection_teardown"),

        OP_Z7_FIREWALL_POLICY_GET ((byte) 0x34, "z7_firewall_policy_get"),
        OP_PROXY_SYNTHETIC_KA ((byte) 0x35, "proxy_synth_ka"),
        OP_PROXY_SYNTHETIC_ACK ((byte) 0x36, "proxy_synth_ack"),
        OP_CT_LOG_UPLOAD ((byte) 0x37, "ct_log_upload"),
        OP_DEBUG_DATA_UPLOAD ((byte) 0x38, "debug_data_upload"),
        OP_FILE_DOWNLOAD ((byte) 0x39, "file_download"),
        OP_PREEMPTIVE_SOCKET_CLOSURE ((byte) 0x3A, "preemptive_socket_closure"),
        OP_DEFERRED_PREEMPTIVE_SOCKET_CLOSURE ((byte) 0x3B, "deferred_preemptive_socket_closure"),
        /**
         * 0x3C is the highest code. Values up to 0x7F keep their value under the (byte) cast,
         * whereas 0x80 would become -128.
         */
        OP_Z7_FIREWALL_POLICY_UPDATE ((byte) 0x3C, "z7_firewall_policy_update");

        private final byte number;
        private final String operation;
        Operation (byte num, String op)
        {
            number = num;
            operation = op;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getOperation()
        {
            return this.operation;
        }
    }

    /**
     * Codes 0x00 to 0x0b are contiguous. tcp4 and udp4 take 0x02 and 0x03, while tcp6 and udp6
     * come last at 0x0a and 0x0b, so matching pairs do not sit side by side in the numbering.
     */
    public enum Protocol
    {
        /**
         * The label is the single character "-", and PROT_NONE is a separate constant from
         * PROT_UNKNOWN at 0x01.
         */
        PROT_NONE((byte)0x00, "-"),
        PROT_UNKNOWN((byte)0x01, "unknown"),
        PROT_TCP4((byte)0x02, "tcp4"),
        PROT_UDP4((byte)0x03, "udp4"),
        PROT_DNS((byte)0x04, "dns"),
        PROT_HTTP((byte)0x05, "http"),
        PROT_SSL((byte)0x06, "ssl"),
        PROT_TC((byte)0x07, "tc"),
        PROT_SMS((byte)0x08, "sms"),
        PROT_7TP((byte)0x09, "7tp"),
        PROT_TCP6((byte)0x0a, "tcp6"),
        PROT_UDP6((byte)0x0b, "udp6");

        private final byte number;
        private final String protocol;
        Protocol (byte num, String prot)
        {
            number = num;
            protocol = prot;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getProtocol()
        {
            return this.protocol;
        }
    }

    /**
     * UNKNOWN takes code 0, so a zero byte belongs to UNKNOWN rather than to no constant.
     */
    public enum ApplicationStatus
    {
        UNKNOWN((byte)0x00, "unknown"),
        FOREGROUND((byte)0x01, "foreground"),
        BACKGROUND((byte)0x02, "background"),
        BROWSER((byte)0x03, "browser");

        private final byte number;
        private final String status;
        ApplicationStatus(byte num, String apStatus)
        {
            number = num;
            status = apStatus;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getStatus()
        {
            return this.status;
        }
    }

    /**
     * Codes run 0x00 to 0x1d without gaps across 30 constants, but the IF_ and mobile constants
     * interleave: IF_WIMAX at 0x10 lies between MOBILE_NETWORK_TYPE_NAME_EVDO_1xRTT at 0x0f and
     * MOBILE_NETWORK_TYPE_LTE at 0x11, so no single code range isolates one kind.
     */
    public enum NetworkInterface
    {
        IF_UNKNOWN((byte)0x00, "unknown"),
        IF_MOBILE((byte)0x01, "mobile"),
        IF_WIFI((byte)0x02, "wifi"),
        IF_SMS((byte)0x03, "sms"),
        MOBILE_NETWORK_TYPE_NAME_UNKNOWN((byte)0x04, "mobile_unknown"),
        MOBILE_NETWORK_TYPE_NAME_GPRS((byte)0x05, "mobile_gprs"),
        MOBILE_NETWORK_TYPE_NAME_EDGE((byte)0x06, "mobile_edge"),
        MOBILE_NETWORK_TYPE_NAME_UMTS((byte)0x07, "mobile_umts"),
        MOBILE_NETWORK_TYPE_NAME_HSDPA((byte)0x08, "mobile_hsdpa"),
        MOBILE_NETWORK_TYPE_NAME_HSUPA((byte)0x09, "mobile_hsupa"),
        MOBILE_NETWORK_TYPE_NAME_HSPA((byte)0x0a, "mobile_hspa"),
        MOBILE_NETWORK_TYPE_NAME_CDMA((byte)0x0b, "mobile_cdma"),
        MOBILE_NETWORK_TYPE_NAME_EVDO_0((byte)0x0c, "mobile_evdo_0"),
        MOBILE_NETWORK_TYPE_NAME_EVDO_A((byte)0x0d, "mobile_evdo_a"),
        MOBILE_NETWORK_TYPE_NAME_EVDO_B((byte)0x0e, "mobile_evdo_b"),
        /**
         * The label mobile_1xrtt leaves out the EVDO part of the constant name.
         */
        MOBILE_NETWORK_TYPE_NAME_EVDO_1xRTT((byte)0x0f, "mobile_1xrtt"),
        IF_WIMAX((byte)0x10, "wimax"),

        MOBILE_NETWORK_TYPE_LTE((byte)0x11, "mobile_lte"),
        MOBILE_NETWORK_TYPE_EHRPD((byte)0x12, "mobile_ehrpd"),
        MOBILE_NETWORK_TYPE_HSPAP((byte)0x13, "mobile_hspap"),
        MOBILE_NETWORK_TYPE_IDEN((byte)0x14, "mobile_iden"),
        IF_BLUETOOTH((byte)0x15, "bluetooth"),
        IF_DUMMY((byte)0x16, "dummy"),
        IF_ETHERNET((byte)0x17, "ethernet"),
        IF_MOBILE_DUN((byte)0x18, "mobile_dun"),
        IF_MOBILE_HIPRI((byte)0x19, "mobile_hipri"),
        IF_MOBILE_MMS((byte)0x1a, "mobile_mms"),
        IF_MOBILE_SUPL((byte)0x1b, "mobile_supl"),
        MOBILE_NETWORK_TYPE_GSM((byte)0x1c, "mobile_gsm"),
        MOBILE_NETWORK_TYPE_TD_SCDMA((byte)0x1d, "mobile_td_scdma");

        private final byte number;
        private final String network;
        NetworkInterface(byte num, String inter)
        {
            number = num;
            network = inter;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getNetwork()
        {
            return this.network;
        }
    }

    /**
     * Codes here are ints from 0 to 5 rather than bytes; NOT_RADIO_AWARE takes 0, and
     * RADIO_AWARE_UNKNOWN takes the last code, 5.
     */
    public enum RadioAware{
        NOT_RADIO_AWARE(0, "not_aware"),
        /**
         * The label radio_up also belongs to Operation.OP_RADIO_UP, so the label alone does not
         * tell the two apart.
         */
        RADIO_AWARE_RADIO_UP(1, "radio_up"),
        RADIO_AWARE_TIMER_EXPIRED(2, "timer_expired"),
        RADIO_AWARE_SCREEN_ON(3, "screen_on"),
        RADIO_AWARE_USER_TERMINATED(4, "user_terminated"),
        RADIO_AWARE_UNKNOWN(5, "unknown");

        private final int number;
        private final String label;
        RadioAware(int num, String aware)
        {
            number = num;
            label = aware;
        }
    }
}
