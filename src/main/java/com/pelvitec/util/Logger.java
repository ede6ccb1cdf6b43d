package com.pelvitec.util;

import android.util.Log;

/**
 * The app's logger: writes to android.util.Log under the class's simple name. One static level
 * for the process decides what is written: 0 off, 1 fatal, 2 error, 3 warn, 4 info, 5 debug,
 * 6 trace, 7 fine trace. The same int is handed to the native engines.
 */
public class Logger {

    public static final int OFF = 0;
    public static final int FATAL = 1;
    public static final int ERROR = 2;
    public static final int WARN = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;
    public static final int TRACE = 6;
    public static final int FINETRACE = 7;

    private static volatile int level = INFO;

    protected final String tag;

    protected Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static int getLogLevel() {
        return level;
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static boolean isFatal() { return level >= FATAL; }
    public static boolean isError() { return level >= ERROR; }
    public static boolean isWarn() { return level >= WARN; }
    public static boolean isInfo() { return level >= INFO; }
    public static boolean isDebug() { return level >= DEBUG; }
    public static boolean isTrace() { return level >= TRACE; }
    public static boolean isFineTrace() { return level >= FINETRACE; }

    public void fatal(String msg, Throwable t) { if (isFatal()) Log.wtf(tag, msg, t); }
    public void error(String msg) { if (isError()) Log.e(tag, msg); }
    public void error(String msg, Throwable t) { if (isError()) Log.e(tag, msg, t); }
    public void error(Throwable t) { if (isError()) Log.e(tag, String.valueOf(t), t); }
    public void warn(String msg) { if (isWarn()) Log.w(tag, msg); }
    public void warn(String msg, Throwable t) { if (isWarn()) Log.w(tag, msg, t); }
    public void info(String msg) { if (isInfo()) Log.i(tag, msg); }
    public void debug(String msg) { if (isDebug()) Log.d(tag, msg); }
    public void debug(String msg, Throwable t) { if (isDebug()) Log.d(tag, msg, t); }
    public void trace(String msg) { if (isTrace()) Log.v(tag, msg); }
    public void trace(String msg, Throwable t) { if (isTrace()) Log.v(tag, msg, t); }
    public void finetrace(String msg) { if (isFineTrace()) Log.v(tag, msg); }
}
