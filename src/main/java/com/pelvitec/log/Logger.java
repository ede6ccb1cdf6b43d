package com.pelvitec.log;

/** The logger the protect screens import: the app's logger under the names they call. */
public class Logger extends com.pelvitec.util.Logger {

    protected Logger(String tag) {
        super(tag);
    }

    public static Logger forClass(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
