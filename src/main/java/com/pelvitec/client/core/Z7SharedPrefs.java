/*
 * Stores version stamps and flags in Prefs so the client can detect app upgrades and OS updates
 * between runs. checkClientBinaryVersion compares the stored app version name with the current one
 * and saves the new one. It returns true only when the stored version was non-empty and differs;
 * on a first install (empty stored value) it marks a profile update as needed instead.
 * checkOsBuildVersion does the same for the OS release string but marks a profile update on any
 * change, first run included. The remaining methods get and set boolean Prefs keys, each read
 * defaulting to false.
 */
package com.pelvitec.client.core;

import android.os.Build;

import com.pelvitec.util.Logger;
import com.pelvitec.util.StringUtils;

public class Z7SharedPrefs
{

	private final static Logger m_logger = Logger.getLogger(Z7SharedPrefs.class);

	public static final String KEY_BINARY_VERSION = "binary_version";
	public static final String KEY_OS_BUILD_VERSION = "os_build_version";
    public static final String KEY_PROFILE_UPDATE_NEEDED = "profile_update_needed";
    public static final String KEY_CONFIGURATION_FULL_RESINK_NEEDED = "configuration_update_needed";
	public static final String KEY_STOP_BY_EXTERNAL_CMD = "stop_by_external_cmd";
	
	public static boolean checkClientBinaryVersion()
	{
		String newBinVer = Z7Shared.getVersionName();
		String oldBinVer = Prefs.getString(KEY_BINARY_VERSION, "");
		// Stored "" with current "2.1" saves "2.1", sets the profile flag and returns false.
		// Stored "2.0" saves "2.1" and returns true, leaving the flag unchanged.
		if(!oldBinVer.equals(newBinVer))
		{
		    // store the new binary version
		    Prefs.putString(KEY_BINARY_VERSION, newBinVer);
		    // we want to notify client only if client was installed before
		    if(!StringUtils.isEmpty(oldBinVer))
		    {
            	if(Logger.isDebug()) m_logger.debug("Client version change detected, new version " + newBinVer);
		        return true;
		    }
		    else
		    {
                setProfileUpdateNeeded(true);		        
		    }
		}
		
		return false;
	}

	public static void checkOsBuildVersion()
	{
		String newBuildVer = Build.VERSION.RELEASE;
		String oldBuildVer = Prefs.getString(KEY_OS_BUILD_VERSION, "");
		// Stored "9" with release "10" saves "10" and sets the profile flag; the debug log is
		// skipped only when nothing was stored before.
		if(!oldBuildVer.equals(newBuildVer))
		{
			Prefs.putString(KEY_OS_BUILD_VERSION, newBuildVer);
		    if(!StringUtils.isEmpty(oldBuildVer))
			{
		    	if(Logger.isDebug()) m_logger.debug("OS version change detected, new version " + newBuildVer);
			}
            setProfileUpdateNeeded(true);		
		}
	}

    public static void setProfileUpdateNeeded(boolean updateNeeded)
    {
        Prefs.putBoolean(KEY_PROFILE_UPDATE_NEEDED, updateNeeded);
    }
    
    public static boolean isUpdateProfileNeeded()
    {
        return Prefs.getBoolean(KEY_PROFILE_UPDATE_NEEDED, false);
    }

    public static void setConfigurationFullResinkNeeded(boolean resinkNeeded)
    {
        Prefs.putBoolean(KEY_CONFIGURATION_FULL_RESINK_NEEDED, resinkNeeded);
    }
    
    public static boolean isConfgurationFullResinkNeeded()
    {
        return Prefs.getBoolean(KEY_CONFIGURATION_FULL_RESINK_NEEDED, false);
    }

	public static void setStoppedByExternalCmd(boolean resinkNeeded)
	{
		Prefs.putBoolean(KEY_STOP_BY_EXTERNAL_CMD, resinkNeeded);
	}

	public static boolean isStoppedByExternalCmd()
	{
		return Prefs.getBoolean(KEY_STOP_BY_EXTERNAL_CMD, false);
	}
    
}
