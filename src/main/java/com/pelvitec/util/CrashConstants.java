/*
 * Holds two string keys, one for engine and one for proxy connection.
 */
package com.pelvitec.util;

public abstract class CrashConstants {
    public static final String ENGINE_CONNECTED = "engine_connected";
    public static final String PROXY_CONNECTED = "proxy_connected";
}
