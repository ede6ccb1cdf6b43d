package com.pelvitec.asimov.core;

import com.pelvitec.client.core.Z7Shared;

/**
 * Where the app keeps its own files (the splash image among them).
 */
public class Bootstrap {

    /** The app's private files directory. */
    public static String getDataDir() {
        return Z7Shared.context.getFilesDir().getAbsolutePath();
    }
}
