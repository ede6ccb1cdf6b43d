/*
 * Reports whether the device is roaming by asking the system connectivity service about the
 * currently active network. The instance method wraps the static check for the stored context and
 * logs the answer when debug logging is on.
 */
package com.pelvitec.asimov.update.downloader.roamingaware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvitec.asimov.update.logging.Logger;

public class PhoneRoamingState implements RoamingState{

	private final Logger LOGGER=Logger.getLogger(PhoneRoamingState.class);
	
	private final Context mContext;
	
	public PhoneRoamingState(Context context) {
		super();
		mContext = context;
	}

	public boolean isRoaming(){
		boolean isRoaming = isRoaming(mContext);
		if(Logger.isDebug()){
			LOGGER.debug("isRoaming: " + isRoaming);
		}
		return isRoaming;
	}

	public static boolean isRoaming(Context application) {
		ConnectivityManager netInfo = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = netInfo.getActiveNetworkInfo();
		
		// With no active network the result stays false, so an offline device counts as not
		// roaming.
		boolean isRoam = false;
		   if (activeNetworkInfo != null)
		       isRoam = activeNetworkInfo.isRoaming();
		   return isRoam;
	}
	
}
