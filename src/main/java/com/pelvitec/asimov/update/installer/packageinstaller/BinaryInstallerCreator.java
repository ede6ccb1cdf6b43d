package com.pelvitec.asimov.update.installer.packageinstaller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class BinaryInstallerCreator {
	
	public static BinaryInstaller createInstaller(Context context) {
		// Only an app holding INSTALL_PACKAGES installs through the package manager; any other app
		// falls back to the system installer, which leaves the install to the user.
		return (context.getPackageManager().checkPermission(Manifest.permission.INSTALL_PACKAGES, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) ? new SystemBinPmUsingInstaller()
				: new SystemInstaller(context);
	}
}
