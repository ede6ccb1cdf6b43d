/*
 * Stand-in for Crashlytics (a crash-reporting service, not rebuilt): keys and the user id are
 * kept in CrashlyticsCore, logged exceptions go to the device log. Nothing leaves the device.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        CrashlyticsCore.getInstance().setString("user_identifier", identifier);
    }

    public static void setInt(String key, int value) {
        CrashlyticsCore.getInstance().setString(key, String.valueOf(value));
    }

    public static void setString(String key, String value) {
        CrashlyticsCore.getInstance().setString(key, value);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : CrashlyticsCore.getInstance());
        }
    }
}
