package com.pelvitec.asimov.update.configuration;

/**
 * The update configuration (polling URI, interval, etc)
 */
public interface UpdateConfiguration {

    long getPollingInterval();

    String getPolledUpdateURI();

    boolean isSmsPushEnabled();

    /**
     * Whether upgrade in roaming is enabled
     *
     * @return true if upgrade in roaming is enabled, false otherwise
     */
    boolean isUpgradeInRoaming();

    /**
     * The timeout used when tracking data activity.
     *
     * @return the data activity timeout.
     */
    long getDataActivityTimeout();

    boolean isPollingEnabled();

    /**
     * Each setter returns the editor so several changes can be chained before commit.
     */
    interface Editor {
        Editor setPollingInterval(long pollingInterval);

        Editor setUpdateUri(String uri);

        Editor setPullingEnabled(boolean pullingEnabled);

        Editor setSmsPushEnabled(boolean smsPushEnabled);

        Editor setDataActivityTimeout(long dataActivityTimeout);

        Editor setUpgradeInRoaming(boolean upgradeInRoaming);

        void commit();
    }

    /**
     * Called after the configuration has changed.
     */
    interface OnChangeListener {
        public void onChange();
    }

    Editor edit();


    /**
     * Listeners registered here are told of changes through onChange.
     */
    void addOnChangeListener(OnChangeListener listener);

    void removeOnChangeListener(OnChangeListener listener);
}
