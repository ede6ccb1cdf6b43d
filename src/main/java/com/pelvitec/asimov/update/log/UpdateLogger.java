package com.pelvitec.asimov.update.log;

/** The splash-image service's logger: the app's logger under the names it calls. */
public class UpdateLogger extends com.pelvitec.util.Logger {

    protected UpdateLogger(String tag) {
        super(tag);
    }

    public static UpdateLogger forClass(Class<?> clazz) {
        return new UpdateLogger(clazz.getSimpleName());
    }

    public static boolean isDebugEnabled() { return isDebug(); }
}
