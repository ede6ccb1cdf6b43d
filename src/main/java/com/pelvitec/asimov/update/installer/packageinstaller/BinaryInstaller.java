/*
 * Contract for installing an Android package file referenced by a Uri.
 */
package com.pelvitec.asimov.update.installer.packageinstaller;

import android.net.Uri;

public interface BinaryInstaller {

	void installPackage(Uri packageFileUri);

}
