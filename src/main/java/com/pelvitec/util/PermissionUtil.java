/*
 * Looks up the permissions that installed packages request and reports whether any of them asks
 * for the push-service-provider permission named in the code. checkPermission examines one named
 * package, while checkAllPermission walks every installed package and stops at the first match.
 * Both skip the package com.sec.spp.push itself and any package that requests no permissions, and
 * both log a match at debug level.
 */
package com.pelvitec.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PermissionUtil {

    private static final Logger logger = Logger.getLogger(PermissionUtil.class);

    /**
     * Returns false in three cases: the package requests nothing, it is com.sec.spp.push, or it is
     * not installed (the NameNotFoundException is logged, not thrown). Otherwise it scans the
     * requested names in order and stops at the first exact match.
     */
    public static boolean checkPermission(final Context context, String packagename) {

        boolean foundFlag = false;
        final PackageManager pm = context.getPackageManager();
        PackageInfo pack;
        try {
            pack = pm.getPackageInfo(packagename, PackageManager.GET_PERMISSIONS);
            final String[] permissionFound = pack.requestedPermissions;
            if (packagename.equals("com.sec.spp.push") || permissionFound == null) {
                return foundFlag;
            }
            for (int i = 0; i < permissionFound.length; i++) {
                if (permissionFound[i].equals("com.sec.spp.permission.PUSH_SERVICE_PROVIDER")) {
                    logger.debug("found package:" + packagename + " contains samsung spp push permission: " + permissionFound[i]);
                    foundFlag = true;
                    break;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            if(Logger.isError()) logger.error("NameNotFoundException exception: ", e);
        }
        return foundFlag;
    }

    public static boolean checkAllPermission(final Context context) {
        final PackageManager pm = context.getPackageManager();
        // Flag 0 lists packages without their permission data, so each one is fetched again below
        // with GET_PERMISSIONS.
        final List<PackageInfo> packages = pm.getInstalledPackages(0);
        PackageInfo pack;
        // The try wraps the whole loop, so a NameNotFoundException for any one package ends the
        // scan and returns false, even if a later package would match.
        try {
            for (final PackageInfo packageInfo : packages) {
                pack = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                final String[] permissionFound = pack.requestedPermissions;
                if (packageInfo.packageName.equals("com.sec.spp.push") || permissionFound == null) {
                    continue;
                }
                for (int i = 0; i < permissionFound.length; i++) {
                    if (permissionFound[i].equals("com.sec.spp.permission.PUSH_SERVICE_PROVIDER")) {
                        logger.debug("found package:" + packageInfo.packageName + " contains samsung spp push permission: "
                                     + permissionFound[i]);
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if(Logger.isError()) logger.error("NameNotFoundException exception: ", e);
        }
        return false;
    }
}
