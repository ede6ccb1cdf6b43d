/*
 * Decides whether the VPN proxy service should have optimization running and tells the service to
 * turn it on or off. A single instance, made by createInstance from the service, keeps a
 * data-connection flag and a power-save flag under a shared lock, plus battery level and plug
 * state. Connectivity, battery, power-save, device-idle and interface callbacks update this state
 * and re-evaluate through applyOptimizationState. That method enables optimization only when
 * preferences do not force-disable it, a data connection exists and power save is off; otherwise
 * it disables it with a numeric reason from getOptimizationDisableReason. getInstance returns null
 * until createInstance has run.
 */
package com.pelvitec.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.BatteryChangeListenner;
import com.pelvitec.util.Logger;

import java.lang.reflect.Method;

public class OptimizationConditionControl implements BatteryChangeListenner
{
	private static final Logger logger = Logger.getLogger(OptimizationConditionControl.class);
	private VPNProxyService vpnService;
	private static OptimizationConditionControl instance = null;
	/**
	 * Guards only hasDataConnection and powerSaveMode; plugged, batteryLevel and optimizeOnBattery
	 * are read and written without it.
	 */
	private static final Object lock = new Object();
	private boolean hasDataConnection;
	private boolean powerSaveMode;

	private void setPowerSaveMode(boolean mode) {
		synchronized (lock) {
			powerSaveMode = mode;
		}
	};

	private boolean getPowerSaveMode() {
		synchronized (lock) {
			return powerSaveMode;
		}
	};

	private void setHasDataConnection(boolean connection) {
		synchronized (lock) {
			hasDataConnection = connection;
		}  	
	};

	private boolean getHasDataConnection() {
		synchronized (lock) {
			return hasDataConnection;
		}  	
	};

	private boolean plugged;
	private int batteryLevel;
	private boolean optimizeOnBattery;
	private Context context;

	private OptimizationConditionControl(VPNProxyService vpnService)
	{
		this.vpnService = vpnService;
		this.plugged = false;
		// Starts at full charge and unplugged until updateBatteryInfo or batteryStateChanged
		// supplies real values.
		this.batteryLevel = 100;
		this.optimizeOnBattery = true;
		this.context = Z7Shared.context;

		// Forces an immediate read of the active network, so the connection flag is correct before
		// the first evaluation.
		refreshDataConnection(true);
		// Power save is read only on API level 23; on every other level the flag stays false and
		// never blocks optimization.
		if (Build.VERSION.SDK_INT == 23) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			setPowerSaveMode(pm.isPowerSaveMode());
		} else {
			setPowerSaveMode(false);
		}
	}

	/**
	 * Double-checked creation: the outer check skips the lock once the instance exists. Later
	 * calls return the first instance and ignore their vpnService argument.
	 */
	public static OptimizationConditionControl createInstance(VPNProxyService vpnService)
	{
		if (instance == null)
		{
			synchronized (OptimizationConditionControl.class)
			{
				if (instance == null)
				{
					instance = new OptimizationConditionControl(vpnService);

					if (Logger.isDebug()) {
						logger.debug("OptimizationConditionControl::createInstance() Instance created");
					}
				}
			}
		}
		return instance;
	}

	public static OptimizationConditionControl getInstance() {
		synchronized (OptimizationConditionControl.class)
		{    
			return instance;
		}
	}

	/**
	 * Re-reads the battery from the sticky broadcast, then re-evaluates. The battery values do not
	 * feed canEnableOptimization, so the decision still rests on preferences, connection and power
	 * save.
	 */
	public void run()
	{
		updateBatteryInfo();
		applyOptimizationState();
	}

	/**
	 * With refresh false, the query is skipped while a connection is already recorded, so only a
	 * missing connection is rechecked; a lost connection must be reported through
	 * connectionStateChanged.
	 */
	private void refreshDataConnection(boolean refresh)
	{
		/*get data Connection*/
		if(refresh || !getHasDataConnection()) {
			ConnectivityManager cm = (ConnectivityManager)vpnService.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			AnalyticsLogger.logActiveNetworkInfo(activeNetworkInfo);
			if (activeNetworkInfo != null)
			{
				// Only mobile, Wi-Fi and Ethernet networks that report connected count; a
				// connected network of another type, or a Wi-Fi network still connecting, leaves
				// the flag false.
				if((activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
						activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
						activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) &&
						activeNetworkInfo.isConnected())
				{
					setHasDataConnection(true);
				}
				else
					setHasDataConnection(false);
			}
			else
				setHasDataConnection(false);
		}
	}

	/**
	 * All three conditions must hold. For example, force-disable false and connected, but power
	 * save on, gives false.
	 */
	public boolean canEnableOptimization()
	{
		boolean bForceDisable = ProxyPreferenceProvider.getInstance().getOptimizationForceDisable();
		refreshDataConnection(false);
		if(Logger.isDebug())
			logger.debug("bForceDisable: " + bForceDisable + "mHasDataConnection: " + getHasDataConnection()
					+ ", powerSaveMode:" + getPowerSaveMode());

		return (!bForceDisable && getHasDataConnection() && !getPowerSaveMode());
	}
	
    /**
     * Reads the Wi-Fi hotspot state through reflection on WifiManager. Any failure, including a
     * missing method or a null WifiManager, is caught and yields false.
     */
    public boolean checkHotspotStatus()
    {
    	boolean isActive = false;
    	if (context == null)
      		return isActive;
    	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	try
    	{   
    		Method method = wifi.getClass().getDeclaredMethod("isWifiApEnabled");
    		method.setAccessible(true);
    		isActive = (Boolean) method.invoke(wifi);
    	}
    	// just return default
    	catch(Throwable ignored)
    	{

    	}
    	return isActive;
    }

	/**
	 * Checks run in the same priority as canEnableOptimization: force-disable first, then no
	 * connection (2), then power save (7). A stored force-disable reason of 0 maps to 19 and 1
	 * maps to 1. Any other stored value gives 0, as does the case where nothing blocks
	 * optimization.
	 */
	public int getOptimizationDisableReason()
	{
		int reason = 0;

        if (ProxyPreferenceProvider.getInstance().getOptimizationForceDisable())
        {
            switch(ProxyPreferenceProvider.getInstance().getOptimizationForceDisableReason())
            {
                case 0:
                	reason = 19;
					break;
                case 1:
                    reason = 1;
                    break;
                default:
                    break;
            }
        }

		else if (!getHasDataConnection())
			reason = 2;
		else if (getPowerSaveMode())
			reason = 7;
		return reason;
	}

	/**
	 * Single point that pushes the decision to the service; a null service is logged and nothing
	 * else happens.
	 */
	private void applyOptimizationState()
	{
		if (vpnService == null)
		{
			logger.debug("optCheck:ignore since service is null");
		}
		else if(canEnableOptimization())
		{
			vpnService.enableOptimization();
		}
		else
		{
			vpnService.disableOptimization(getOptimizationDisableReason());
		}
	}

	/**
	 * Always disables first with the given reason and re-enables only if conditions allow, so the
	 * service goes through a full off-on cycle.
	 */
	void restartOptimization(int reason)
	{
		if (vpnService == null)
		{
			logger.debug("optRestart:ignore since service is null");
		}
		else
		{
			logger.debug("try to restart VPN");
			vpnService.disableOptimization(reason);
			if(canEnableOptimization())
			{
				vpnService.enableOptimization();
			}
		}
	}

	/**
	 * Stores the reported level and plug state, and re-evaluates only when shouldOptimizeOnBattery
	 * is true; otherwise no call reaches the service. Always returns 0.
	 */
	@Override
	public int batteryStateChanged(int level, boolean plugType)
	{
		int battery = ProxyPreferenceProvider.getInstance().getBatteryLevel();

		if (Logger.isTrace())
			logger.trace("Battery State Changed level = " + level + ", plugged = " + plugType +
			",enable optimization battery level " + battery);

		this.batteryLevel = level;
		this.plugged = plugType;
		this.optimizeOnBattery = shouldOptimizeOnBattery();
		if(this.optimizeOnBattery)
			applyOptimizationState();
		return 0;
	}

	private boolean shouldOptimizeOnBattery() {
		int battery = ProxyPreferenceProvider.getInstance().getBatteryLevel();
		logger.debug("Battery State Changed level = " + this.batteryLevel + ", plugged = " + this.plugged +
				",enable optimization battery level " + battery);

		// True only when unplugged, the preference threshold is positive and the level is below
		// it. For example, threshold 20, level 15, unplugged gives true; threshold 0 always gives
		// false.
		return !this.plugged && battery > 0 && this.batteryLevel < battery;
	}

	private void updateBatteryInfo()
	{
		// A null intent from registerReceiver makes getIntExtra throw; the catch logs it and keeps
		// the previous values.
		try
		{
			// Initialize battery level from sticky broadcast
			Intent mBatteryStatusIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Get most recent battery change values
			final int level = mBatteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			final int scale = mBatteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			final boolean plugged = mBatteryStatusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
			this.plugged = plugged;
			// Converts to a percentage: level 45 with scale 50 gives 90. A negative level or a
			// non-positive scale gives -1.
			this.batteryLevel = level >= 0 && scale > 0 ? level * 100 / scale : -1;
			logger.info("getBatteryInfo level:" + this.batteryLevel + ", plugged:" + this.plugged);
		}
		catch (Exception e)
		{
			logger.warn("Exception when getBatteryInfo," + e.toString());
		}
	}

	public void connectionStateChanged(boolean connected, int type)
	{
		// Type names are used only for logging; types other than mobile and Wi-Fi are logged by
		// their number.
		String typeName = "interface:" + type;
		if( type == ConnectivityManager.TYPE_MOBILE )
			typeName = "mobile";
		else if ( type == ConnectivityManager.TYPE_WIFI)
			typeName = "wifi";

		logger.debug("connection changed " + typeName + (connected ? " connected" : " disconnected")
						+ " existing Data Connection:" + (getHasDataConnection() ? "true" : "false"));

		// Uses the same network-type rule as refreshDataConnection.
		boolean hasConnection = ( type == ConnectivityManager.TYPE_MOBILE
				|| type == ConnectivityManager.TYPE_WIFI
				|| type == ConnectivityManager.TYPE_ETHERNET) && connected;
		// Re-evaluates only on a real change, so repeated events with the same state do not toggle
		// the service.
		if( getHasDataConnection() != hasConnection )
		{
			logger.debug("reset data connection " + hasConnection);
			setHasDataConnection(hasConnection);
			applyOptimizationState();
		}
	}

	/**
	 * When conditions allow, the service switches network while staying enabled; otherwise it is
	 * disabled with the current reason.
	 */
	public void connectedInterfaceChanged()
	{
		if(canEnableOptimization())
			vpnService.switchOptimizationNetwork();
		else
			vpnService.disableOptimization(getOptimizationDisableReason());
	}

	/**
	 * Both arguments are unused: any idle change forces a disable with code 17, followed by a
	 * fresh evaluation that re-enables optimization when conditions allow.
	 */
	public void onDeviceIdleChanged(boolean idleMode, PowerManager pw)
	{
		if (vpnService == null)
		{
			logger.debug("optRestart:ignore since service is null");
		}
		else
		{
			logger.debug("try to restart VPN");
			vpnService.disableOptimization(17);
			applyOptimizationState();
		}
	}
	
	/**
	 * Runs a full off-on cycle through restartOptimization with code 18.
	 */
	public void onVpnInvalidStateDetected()
	{
		restartOptimization(18);
	}

	public void tryReconectVpn() {
		applyOptimizationState();
	}

	/**
	 * Re-reads power save and re-evaluates only on API level 23, matching the constructor; on
	 * other levels the event changes nothing.
	 */
	@Override
	public void onPowerSaveModeChanged() {
		if (Logger.isDebug())
			logger.debug("onPowerSaveModeChanged. SDK version: " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT == 23) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			setPowerSaveMode(pm.isPowerSaveMode());
			applyOptimizationState();
		}
	}
}
