/*
 * Checks for and removes the upgrade APK kept in the app's private files directory.
 * updateDownloaded reads the archive's package metadata to confirm it holds the expected version,
 * and deleteOldAPK removes the file once the package has been replaced.
 */
package com.pelvitec.asimov.update.adclear;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvitec.util.Logger;

import java.io.File;

public class Utils {
  public static final Logger  LOG = Logger.getLogger(Utils.class);
  public static final String UPGRADE_FILE_NAME = "asimov_upgrade.apk";

  /**
   * Returns true only if the file exists, parses as a package archive, and its versionName equals
   * version exactly. For example, "2.1" against an archive named "2.1.0" gives false. version must
   * not be null, since equals is called on it.
   */
  public static boolean updateDownloaded(Context ctx, String version) {
    File file = new File(ctx.getFilesDir(), UPGRADE_FILE_NAME);
    if (file.exists()) {
      PackageManager pm = ctx.getPackageManager();
      PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
      return packageInfo != null && version.equals(packageInfo.versionName);
    } else {
      return false;
    }
  }

  public static void deleteOldAPK(Context ctx) {
    File f = new File(ctx.getFilesDir(), UPGRADE_FILE_NAME);
    if (f.exists()) {
      // The delete result is only logged, and a failed delete is not retried.
      boolean delete = f.delete();
      LOG.debug(UPGRADE_FILE_NAME + " deleted after upgrade: " + delete);
    }
  }
}
