/*
 * Wraps DevicePolicyManager calls for one device-admin receiver that is looked up by class name at
 * construction. isActiveAdmin gates the operations: isUninstallBlocked, resetLockScreen,
 * uninstallSelf and setLockPin each check it, and openDeviceAdmin starts the system screen that
 * grants admin, returning its result through the caller's onActivityResult. setLockPin first
 * clears the lock through resetLockScreen and only then sets the new PIN. getCurrentScreenLockType
 * reads the lock state through reflection on a hidden platform class and returns OCScreenLockType
 * values.
 */
package com.pelvitec.vpnui.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps DevicePolicyManager calls for the com.pelvitec.proxy.ProxyDeviceAdminReceiver admin
 * component. Most operations need the app to be an active device admin and report failure as false
 * rather than throwing.
 */
public class OCDeviceAdminUtil {

	/**
	 * The activity given to the constructor; it supplies the explanation text and the application
	 * context used for lock detection, even when openDeviceAdmin is passed a different activity.
	 */
	private Activity activity;
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	private static final Logger log = Logger.getLogger(OCDeviceAdminUtil.class);

    /**
     * PASS_CODE and PATTERN are separate bits, so a result of 3 means both were reported;
     * DETETION_FAILURE marks that reflection failed.
     */
    public static class OCScreenLockType{

        public static final int NONE      =    0;
        public static final int PASS_CODE =    1;
        public static final int PATTERN   =    2;

        public static final int DETETION_FAILURE = 255;

    }

	public OCDeviceAdminUtil(Activity activity){
		devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		try {
			// Resolved at runtime; when the class cannot be loaded, adminComponent stays null and
			// every later call passes that null to DevicePolicyManager.
			adminComponent = new ComponentName(activity, Class.forName("com.pelvitec.proxy.ProxyDeviceAdminReceiver"));

		} catch (ClassNotFoundException e) {
            log.error("Can't find AdminReceiver");
		}
		this.activity = activity;
	}

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isUninstallBlocked() {
        boolean rv = false;
        try{
            if(isActiveAdmin() && devicePolicyManager.isUninstallBlocked(adminComponent, Z7Shared.getPackageName())){
                rv = true;
            }
        }catch (Exception e)
        {
            log.error("isUninstallBlocked", e);
        }
        return rv;
    }

	public boolean isActiveAdmin(){
        return devicePolicyManager.isAdminActive(adminComponent);
    }

	/**
	 * Returns true only when some activity can handle ACTION_ADD_DEVICE_ADMIN and it was started;
	 * the user's answer arrives later under requestCode, and either outcome is logged to
	 * analytics.
	 */
	public boolean openDeviceAdmin(Activity activity, int requestCode) {
		boolean retval = false;
		Intent deviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		deviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, this.activity.getString(R.string.oc_device_activate_admin_description));

		if (deviceAdminIntent.resolveActivity(activity.getPackageManager()) != null) {
		    AnalyticsLogger.logDeviceAdminEvent("open_device_admin");
		    activity.startActivityForResult(deviceAdminIntent, requestCode);
		    retval = true;

		} else {
		    AnalyticsLogger.logDeviceAdminEvent("no_device_admin_on_device");
		}
		return retval;
	}

	/**
	 * Passes an empty string to resetPassword with RESET_PASSWORD_REQUIRE_ENTRY, and returns false
	 * without calling it when this app is not an active admin.
	 */
	public boolean resetLockScreen(){
	    boolean retval = false;
		if(isActiveAdmin()){
			retval = devicePolicyManager.resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            log.info("reset screen lock: " + retval);
        }
		else{
            log.error("resetLockScreen not done due to not active admin");
        }
        return retval;
	}

	/**
	 * Removing the admin is attempted only while it is active; exceptions from the removal are
	 * caught and logged.
	 */
	public void uninstallSelf(){
        log.debug("Uninstalling device admin");
		if(!isActiveAdmin()) {
            log.debug("Device admin not installed");
		} else{
            try{
                devicePolicyManager.removeActiveAdmin(adminComponent);
            }catch (Exception e){
                log.error("Error removing device admin", e);
            }
            log.debug("Device admin uninstall successful");
		}
    }

	public boolean setLockPin(String pw)
    {
        boolean retval = false;
        // Refuses on Android N and later; below that it sets the PIN only after resetLockScreen
        // has returned true, so a failed reset leaves the lock unchanged and returns false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            log.error("Can not set lock screen blank for this version: " + Build.VERSION.SDK_INT);
        }
        else if(resetLockScreen())
        {
            if (isActiveAdmin()) {
                retval = devicePolicyManager.resetPassword(pw, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
                log.info("setLockPin: " + retval);
            } else {
                log.error("setLockPin not done due to not active admin ");
            }
        }
        else {
            log.error("Could not safely set empty screen lock");
        }
        return retval;
    }


    public int getCurrentScreenLockType() {

        int retval = OCScreenLockType.NONE;
        try {
            // LockPatternUtils is a hidden platform class, so both it and its methods are reached
            // through reflection, and setAccessible lifts the access checks on the two methods.
            Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            try {

                Method isPasswordEnabledMethod = lockPatternUtilsClass.getDeclaredMethod("isLockPasswordEnabled");
                Method isPatternEnabledMethod = lockPatternUtilsClass.getDeclaredMethod("isLockPatternEnabled");

                Object lockPatternUtilsObject = lockPatternUtilsClass.getConstructor(Context.class).newInstance(activity.getApplicationContext());

                isPasswordEnabledMethod.setAccessible(true);
                isPatternEnabledMethod.setAccessible(true);

                boolean isPassword = (Boolean) isPasswordEnabledMethod.invoke(lockPatternUtilsObject);
                boolean isPattern = (Boolean) isPatternEnabledMethod.invoke(lockPatternUtilsObject);

                // Example: a password but no pattern gives 1, a pattern alone gives 0|2 = 2, and
                // both give 1|2 = 3.
                if(isPassword){
                    retval =  OCScreenLockType.PASS_CODE;
                }

                if(isPattern){
                    retval = retval |  OCScreenLockType.PATTERN;
                }

                log.info("======= Lockdetection return =" + retval);

            } catch (NoSuchMethodException e) {
                log.error("======= NoSuchMethodException =", e);
                // Each reflection failure, including a missing class below, replaces any partial
                // result with DETETION_FAILURE, so callers can tell failure apart from NONE.
                retval = OCScreenLockType.DETETION_FAILURE;
            } catch (IllegalArgumentException e) {
                log.error("======= IllegalArgumentException =", e);
                retval = OCScreenLockType.DETETION_FAILURE;
            } catch (IllegalAccessException e) {
                log.error("======= IllegalAccessException =", e);
                retval = OCScreenLockType.DETETION_FAILURE;
            } catch (InvocationTargetException e) {
                log.error("======= InvocationTargetException =", e);
                retval = OCScreenLockType.DETETION_FAILURE;
            } catch (InstantiationException e) {
                log.error("======= InstantiationException =", e);
                retval = OCScreenLockType.DETETION_FAILURE;
            }

        } catch (ClassNotFoundException e) {
            log.error("======= ClassNotFoundException =", e);
            retval = OCScreenLockType.DETETION_FAILURE;
        }
        return retval;
    }
}
