/*
 * Installs a package from a file: URI by running /system/bin/pm install -r directly, without su,
 * with the path as its own array element. Other URI schemes throw IllegalArgumentException.
 */
package com.pelvitec.asimov.update.installer.packageinstaller;

import android.net.Uri;

import com.pelvitec.asimov.update.logging.Logger;

class SystemBinPmUsingInstaller implements BinaryInstaller
{
	private static final Logger LOGGER = Logger.getLogger(SystemBinPmUsingInstaller.class);

	@Override
	public void installPackage(Uri file)
	{
		String scheme = file.getScheme();
		String path = file.getPath();
		if(!scheme.equals("file"))
			throw new IllegalArgumentException("Only file: URI supported");

		String[] commandLine = {"/system/bin/pm", "install", "-r", path};
		Shell.exec(LOGGER, commandLine);
	}
}
