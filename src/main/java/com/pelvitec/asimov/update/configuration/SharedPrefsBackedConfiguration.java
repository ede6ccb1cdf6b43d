/*
 * Layers values stored in a private SharedPreferences file over another UpdateConfiguration. Each
 * getter returns the stored value if its key exists, and otherwise the backing configuration's
 * current value. Edits are batched in an Editor and saved synchronously on commit, which then
 * notifies this object's listeners. The object also listens to the backing configuration and
 * forwards its changes, so listeners hear about changes in either layer.
 */
package com.pelvitec.asimov.update.configuration;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPrefsBackedConfiguration extends ListenableConfiguration implements UpdateConfiguration.OnChangeListener {

  private static final String SHARED_PREFS_NAME         = "oc.config.updater";
  private static final String POLLING_INTERVAL          = "polling_interval";
  private static final String POLLING_URI               = "polling_uri";
  private static final String IS_SMS_PUSH_ENABLED       = "is_sms_push_enabled";
  private static final String DATA_ACTIVITY_TIMEOUT     = "data_activity_timeout";
  private static final String IS_POLLING_ENABED         = "is_polling_enabled";
  private static final String IS_UPGRADE_IN_ROAMING     = "is_upgrade_in_roaming";

  private Context mContext;
  private UpdateConfiguration mBackingConfiguration;

  public SharedPrefsBackedConfiguration(Context context, UpdateConfiguration backingConfiguration) {
    mContext = context;
    mBackingConfiguration = backingConfiguration;
    // Registering here lets changes in the backing configuration reach this object's listeners
    // through onChange.
    mBackingConfiguration.addOnChangeListener(this);
  }

  private SharedPreferences getSharedPrefs() {
    // Looked up on every access, so each getter reads the file's current contents.
    return mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
  }

  @Override
  public Editor edit() {
    // Each call starts a new batch; puts are lost unless commit is called on that editor.
    return new SysPrefsBackedEditor();
  }

  @Override
  public long getPollingInterval() {
    // The backing value is computed even when a stored value exists; if no polling_interval key is
    // stored, that backing value is returned.
    return getSharedPrefs().getLong(POLLING_INTERVAL,
        mBackingConfiguration.getPollingInterval());
  }

  @Override
  public String getPolledUpdateURI() {
    return getSharedPrefs().getString(POLLING_URI,
        mBackingConfiguration.getPolledUpdateURI());
  }

  @Override
  public boolean isSmsPushEnabled() {
    return getSharedPrefs().getBoolean(IS_SMS_PUSH_ENABLED,
        mBackingConfiguration.isSmsPushEnabled());
  }

  @Override
  public void onChange() {
    notifyOnChangeListeners();
  }

  private class SysPrefsBackedEditor implements Editor {

    SharedPreferences.Editor mEditor;

    public SysPrefsBackedEditor() {
      mEditor = getSharedPrefs().edit();
    }

    @Override
    public void commit() {
      // Writes synchronously and ignores the boolean result, so listeners are notified whatever
      // that result is.
      mEditor.commit();
      notifyOnChangeListeners();
    }

    @Override
    public Editor setPollingInterval(long interval) {
      mEditor.putLong(POLLING_INTERVAL, interval);
      // Returns this so setters can be chained before commit.
      return this;
    }

    @Override
    public Editor setUpdateUri(String uri) {
      mEditor.putString(POLLING_URI, uri);
      return this;
    }

    @Override
    public Editor setSmsPushEnabled(boolean enabled) {
      mEditor.putBoolean(IS_SMS_PUSH_ENABLED, enabled);
      return this;
    }

    @Override
    public Editor setDataActivityTimeout(long timeout) {
      mEditor.putLong(DATA_ACTIVITY_TIMEOUT, timeout);
      return this;
    }

    @Override
    public Editor setPullingEnabled(boolean enabled) {
      // Writes the same key that isPollingEnabled reads.
      mEditor.putBoolean(IS_POLLING_ENABED, enabled);
      return this;
    }

    @Override
    public Editor setUpgradeInRoaming(boolean enabled) {
      mEditor.putBoolean(IS_UPGRADE_IN_ROAMING, enabled);
      return this;
    }
  }

  @Override
  public long getDataActivityTimeout() {
    return getSharedPrefs().getLong(DATA_ACTIVITY_TIMEOUT,
        mBackingConfiguration.getDataActivityTimeout());
  }

  @Override
  public boolean isPollingEnabled() {
    // A stored false overrides a backing true; only a missing key falls back to the backing
    // configuration.
    return getSharedPrefs().getBoolean(IS_POLLING_ENABED,
        mBackingConfiguration.isPollingEnabled());
  }

  @Override
  public boolean isUpgradeInRoaming() {
    return getSharedPrefs().getBoolean(IS_UPGRADE_IN_ROAMING,
        mBackingConfiguration.isUpgradeInRoaming());
  }
}
