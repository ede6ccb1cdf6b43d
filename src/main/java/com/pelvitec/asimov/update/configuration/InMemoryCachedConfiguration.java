/*
 * Keeps a copy of a backing update configuration's values in fields, so reads don't go to the
 * backing store each time. The constructor and onChange copy all six values under the write lock,
 * and the getters read them under the read lock. Edits go straight to the backing configuration,
 * so the cached values change only after onChange reloads them.
 */
package com.pelvitec.asimov.update.configuration;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class loads its configuration data into memory (its cache) reducing the amount of access to the backing
 * configuration.
 */
public class InMemoryCachedConfiguration extends ListenableConfiguration implements UpdateConfiguration.OnChangeListener {
    /**
     * Guards all six cached fields. Reload takes the write lock so no getter runs mid-copy, and
     * the lock makes values written on one thread visible to readers on another.
     */
    private ReentrantReadWriteLock lock;

    private long pollingInterval;
    private String polledUpdateURI;
    private boolean smsPushEnabled;
    private long dataActivityTimeout;
    private boolean pollingEnabled;
    private UpdateConfiguration backingConfiguration;
    private boolean upgradeInRoaming;

    /**
     * Package-private and built through UpdateConfigurationCreator. It fills the cache at once, so
     * getters return backing values from the first call.
     */
    InMemoryCachedConfiguration(UpdateConfiguration backingConfiguration) {
        this.lock = new ReentrantReadWriteLock();
        this.backingConfiguration = backingConfiguration;
        
        reloadFromBacking();
    }

    private void reloadFromBacking() {
        lock.writeLock().lock();
        try {
            pollingInterval = backingConfiguration.getPollingInterval();
            polledUpdateURI = backingConfiguration.getPolledUpdateURI();
            smsPushEnabled = backingConfiguration.isSmsPushEnabled();
            dataActivityTimeout = backingConfiguration.getDataActivityTimeout();
            pollingEnabled = backingConfiguration.isPollingEnabled();
            upgradeInRoaming = backingConfiguration.isUpgradeInRoaming();

        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public long getPollingInterval() {
        lock.readLock().lock();
        try {
            return pollingInterval;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public String getPolledUpdateURI() {
        lock.readLock().lock();
        try {
            return polledUpdateURI;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean isSmsPushEnabled() {
        lock.readLock().lock();
        try {
            return smsPushEnabled;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public long getDataActivityTimeout() {
        lock.readLock().lock();
        try {
            return dataActivityTimeout;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean isPollingEnabled() {
        lock.readLock().lock();
        try {
            return pollingEnabled;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The Editor writes to the backing configuration; this cache keeps the old values until
     * onChange runs reloadFromBacking.
     */
    @Override
    public Editor edit() {
        return backingConfiguration.edit();
    }

    @Override
    public void onChange() {
        // Reload comes before notifying so that listeners reading this configuration inside
        // onChange already see the new values.
        reloadFromBacking();
        notifyOnChangeListeners();
    }

    @Override
    public boolean isUpgradeInRoaming() {
        lock.readLock().lock();
        try {
            return upgradeInRoaming;
        } finally {
            lock.readLock().unlock();
        }
    }
}
