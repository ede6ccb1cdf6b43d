/*
 * Installs an APK by running the package manager's `install -r` command through su, so the install
 * runs with su's rights. installPackage accepts only file: URIs. It first looks for su in each
 * PATH entry and then tries a fixed list of absolute locations. It then single-quotes the path for
 * the shell and hands the command line to Shell.exec. If neither search finds su, a
 * RuntimeException is thrown before any command runs.
 */
package com.pelvitec.asimov.update.installer.packageinstaller;

import android.net.Uri;

import com.pelvitec.asimov.update.logging.Logger;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Helper class for installing packages as SU if available.
 */
class SuUsingInstaller implements BinaryInstaller
{
	private static final Logger LOGGER = Logger.getLogger(SuUsingInstaller.class);

	public static final String SU = "su";
	public static final String ENV_PATH = "PATH";

	/**
	 * Fallback locations that getNonPathSU tries in this order; the first one that exists is used
	 * as the su command.
	 */
	public static final String[] SU_PATHS =
	{
		"/system/bin/su",
		"/system/xbin/su",
		"/usr/bin/su",
		"/usr/xbin/su"
	};


	@Override
	public void installPackage(Uri file)
	{
		String scheme = file.getScheme();
		String path = file.getPath();
		if(!scheme.equals("file"))
			throw new IllegalArgumentException("Only file: URI supported");

		String su;
		if(hasSUInPath())
			su = SU;
		else
		{
			if(Logger.isInfo())
				LOGGER.info("No su found in PATH");
			su = getNonPathSU();
		}

		if(su == null)
			throw new RuntimeException("No SU installed on device");

		// the path is passed through a shell, so quote it
		String quotedPath = path == null ? null : "'" + path.replace("'", "'\\''") + "'";
		// Each quote in the path closes the string, adds an escaped quote and reopens it, so a/b'c
		// becomes 'a/b'\''c'. The whole pm command is one argument to -c.
		String[] commandLine = {su, "-c", "/system/bin/pm install -r " + quotedPath};
		Shell.exec(LOGGER, commandLine);
	}


	public boolean hasSUInPath()
	{
		final Map<String, String> env = System.getenv();
		if(env != null)
		{
			final String path = env.get(ENV_PATH);
			if(path != null)
			{
				// PATH is split on File.pathSeparator and each entry is trimmed. A separator is
				// added only when the entry lacks one, so "/system/bin" gives "/system/bin/su" and
				// "/sbin/" gives "/sbin/su".
				StringTokenizer tokenizer = new StringTokenizer(path, File.pathSeparator);
				while(tokenizer.hasMoreTokens())
				{
					String s = tokenizer.nextToken().trim();
					if(s.endsWith(File.separator))
						s += SU;
					else
						s += File.separator + SU;

					File f = new File(s);
					if(f.exists())
					{
						if(Logger.isInfo())
							LOGGER.info(SU + " found at " + s);
						return true;
					}
				}
			}
		}
		return false;
	}

	private static String getNonPathSU()
	{
		for(String path : SU_PATHS)
			try
			{
				File f = new File(path);
				if(f.exists())
				{
					if(Logger.isInfo())
						LOGGER.info(SU + " found at " + path);
					return path;
				}
			}
			catch(Exception e)
			{
				// inaccessible location, try the next one
			}
		return null;
	}

}
