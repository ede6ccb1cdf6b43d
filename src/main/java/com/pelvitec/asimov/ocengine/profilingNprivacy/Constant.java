/*
 * Fixed key strings for the dispatcher id, originator id, CLQ flag, type, new item id, app, host
 * and port values.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

public class Constant {
    public static final String DISPATCHER_KEY = "DispatcherId";
    public static final String ORIGINATOR_KEY = "OriginatorId";
    public static final String ISCLQ_KEY = "ISCLQId";
    public static final String TYPE_KEY = "Type";
    public static final String NewItem_KEY = "NewItemID";
    public static final String APP_KEY = "App";
    public static final String HOST_KEY = "Host";
    public static final String PORT_KEY = "Port";
}
