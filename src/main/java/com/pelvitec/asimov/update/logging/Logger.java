package com.pelvitec.asimov.update.logging;

/** The updater's logger: the app's logger under the updater's own type. */
public class Logger extends com.pelvitec.util.Logger {

    protected Logger(String tag) {
        super(tag);
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
