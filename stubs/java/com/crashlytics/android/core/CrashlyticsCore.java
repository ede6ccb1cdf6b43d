/*
 * Stand-in for Crashlytics' core kit (a crash-reporting service, not rebuilt): it keeps the
 * custom keys in memory. Nothing leaves the device.
 */
package com.crashlytics.android.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private static volatile CrashlyticsCore instance = new CrashlyticsCore(false);

    private final boolean disabled;
    private final Map<String, String> keys = new ConcurrentHashMap<String, String>();

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static CrashlyticsCore getInstance() {
        return instance;
    }

    public void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public void setString(String key, String value) {
        if (!disabled && key != null && value != null) {
            keys.put(key, value);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            instance = new CrashlyticsCore(disabled);
            return instance;
        }
    }
}
