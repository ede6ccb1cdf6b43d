package com.pelvitec.asimov.update.installer.packageinstaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinaryInstallerCreatorTest {

    @Test
    public void onlyAnAppAllowedToInstallPackagesRunsThePackageManager() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(BinaryInstallerCreator.createInstaller(app) instanceof SystemInstaller);

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.INSTALL_PACKAGES};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertTrue(BinaryInstallerCreator.createInstaller(app) instanceof SystemBinPmUsingInstaller);
    }
}
