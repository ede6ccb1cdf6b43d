/*
 * Builds the update configuration as a chain: branded defaults under SharedPreferences storage,
 * wrapped in an in-memory cache.
 */
package com.pelvitec.asimov.update.configuration;

import android.content.Context;

/**
 * This class is responsible for creating instances of {@link UpdateConfiguration}.
 */
public class UpdateConfigurationCreator {
    /**
     * Each call builds a new chain, so each caller gets a separate cache.
     */
    public static UpdateConfiguration getUpdateConfiguration(Context context) {
        BrandedConfiguration defaults = new BrandedConfiguration(context);
        SharedPrefsBackedConfiguration backingConfig = new SharedPrefsBackedConfiguration(context, defaults);
        UpdateConfiguration config = new InMemoryCachedConfiguration(backingConfig);
        return config;
    }
}
