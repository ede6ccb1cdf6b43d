package com.pelvitec.client.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvitec.util.Logger;

public class Z7Shared {

  private static final Logger logger = Logger.getLogger(Z7Shared.class);
  private static PackageInfo  packageInfo       = null;
  private static String       cachedPackageName = null;
  private static String       dataDirectory     = null;
  public static volatile Context context;

  public Z7Shared() {}
  public static void setContextIfNull(Context ctx) {
    if (context == null) {
      if (Logger.isInfo())
        logger.info("updating context " + ctx);

      // Keep only the application context
      context = ctx.getApplicationContext();
    }
  }

  /**
   * Returns the package name of the context.
   * {@link android.content.Context#getPackageName()}
   */
  public static String getPackageName() {
    if (cachedPackageName == null) {
      if (context == null) {
        return "com.pelvitec.asimov";
      }
      cachedPackageName = context.getPackageName();
    }
    return cachedPackageName;
  }

  /**
   * Returns the version code of the package, or -1 if unavailable.
   * {@link android.content.pm.PackageInfo#versionCode}
   */
  public static int getVersionCode() {
    return loadPackageInfo() == null ? -1 : loadPackageInfo().versionCode;
  }

  /**
   * Returns the version name of the package, or "unknown" if unavailable.
   * {@link android.content.pm.PackageInfo#versionName}
   */
  public static String getVersionName() {
    return loadPackageInfo() == null ? "unknown" : loadPackageInfo().versionName;
  }

  /**
   * Returns the OC home directory, the app's data directory under /data/data.
   */
  public static String getOCHome() {
    if (dataDirectory == null) {
      if (context == null) {
        return "/data/data/com.pelvitec.asimov/";
      }
      dataDirectory = "/data/data/" + getPackageName() + "/";
    }

    return dataDirectory;
  }

  private static PackageInfo loadPackageInfo() {
    if (packageInfo == null) {
      if (context == null) {
        return null;
      }
      try {
        packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        if (Logger.isError())
          logger.error("package name not found "+getPackageName());
        return null;
      }
    }
    return packageInfo;
  }
}
