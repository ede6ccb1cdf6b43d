package com.pelvitec.logging;

/** The logger the China-flavour files import: the app's logger under the names they call. */
public class Logger extends com.pelvitec.util.Logger {

    protected Logger(String tag) {
        super(tag);
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static boolean isDebugEnabled() { return isDebug(); }
    public static boolean isInfoEnabled() { return isInfo(); }
    public static boolean isWarnEnabled() { return isWarn(); }
    public static boolean isErrorEnabled() { return isError(); }
    public static boolean isLoggable() { return isDebug(); }

    public void d(String msg) { debug(msg); }
}
