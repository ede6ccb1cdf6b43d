package com.pelvitec.client.core;

import android.content.Context;

/** The client core's entry: the application context, kept by Z7Shared. */
public class ClientCore {

    public static Context context;
    public static Context appContext;

    public static void init(Context ctx) {
        Z7Shared.setContextIfNull(ctx);
        initialize();
    }

    public static void initialize() {
        context = Z7Shared.context;
        appContext = Z7Shared.context;
    }
}
