/*
 * Read-only UpdateConfiguration whose values come from the app's resources: polling interval,
 * update URL, data-activity timeout, and two integer flags where zero means false. SMS push is
 * always false. Editing throws, and listener calls do nothing because resource values do not
 * change at runtime.
 */
package com.pelvitec.asimov.update.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.pelvitec.asimov.update.R;

class BrandedConfiguration implements UpdateConfiguration {

  private Resources mResources;

  BrandedConfiguration(final Context context) {
    mResources = context.getResources();
  }

  @Override
  public Editor edit() {
    // Callers that need to change values must layer an editable configuration over this one.
    throw new UnsupportedOperationException("Branded configuration not editable");
  }

  @Override
  public long getPollingInterval() {
    // The integer resource is returned as is, widened to long, with no unit conversion.
    return mResources.getInteger(R.integer.installer_upgrade_interval_min);
  }

  @Override
  public String getPolledUpdateURI() {
    return mResources.getString(R.string.installer_upgrade_url);
  }

  @Override
  public boolean isSmsPushEnabled() {
    return false;
  }

  @Override
  public long getDataActivityTimeout() {
    return mResources.getInteger(R.integer.installer_data_activity_timeout_min);
  }

  @Override
  public boolean isPollingEnabled() {
    // Any non-zero value counts as enabled, for example 1 or -1.
    return 0 != mResources.getInteger(R.integer.installer_is_polling_enabled);
  }

  @Override
  public boolean isUpgradeInRoaming() {
    return 0 != mResources.getInteger(R.integer.installer_upgrade_in_roaming);
  }

  @Override
  public void addOnChangeListener(final OnChangeListener onChangeListener) {
    // Config not dynamic
  }

  @Override
  public void removeOnChangeListener(OnChangeListener onChangeListener) {
    // Config not dynamic
  }
}
