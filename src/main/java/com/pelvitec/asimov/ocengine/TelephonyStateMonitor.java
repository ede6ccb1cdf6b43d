/*
 * Tracks the phone's radio, data-connection and call state and forwards each change to OCEngine.
 * Android calls the PhoneStateListener callbacks, which turn platform constants into engine codes
 * and report them with both elapsed-realtime and wall-clock time. A connectivity broadcast
 * receiver added by addConnectivityReceiver feeds handleNetworkChange, which gathers interface,
 * operator, roaming and cell data for OCEngine.activeNetworkChanged. The dormant and disconnected
 * flags are written by different callbacks and read together by isDormantOrDisconnected, while the
 * static dormancy delay is re-read from resources on connect events. getInstance builds the single
 * instance from Z7Shared.context, so that context must be set before the first call.
 */
package com.pelvitec.asimov.ocengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pelvitec.asimov.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.crcs.RadioStateFieldTypes;
import com.pelvitec.crcs.SystemFieldTypes;
import com.pelvitec.util.Logger;
import com.pelvitec.util.StringUtils;

import java.util.List;

/**
 * Fields written by callbacks and read through other methods are volatile, so a write from one
 * thread is visible to readers on another.
 */
public class TelephonyStateMonitor extends PhoneStateListener {

	// //////////////////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////////////////

	private final static Logger logger = Logger
	        .getLogger(TelephonyStateMonitor.class);

	//移动网络开关状态
	public static volatile boolean isMobileOn = false;
	
	
	// by default the DORMANCY timer is 15 seconds
	public static final int DEFAULT_DORMANCY_TIMER_DELAY_MILLIS = 15 * 1000;

	/**
	 * Cached delay in milliseconds, refreshed from the settings_dormancy_timeout resource after
	 * each connectivity broadcast and on each DATA_CONNECTED callback.
	 */
	static int dormancyTimerDelayMillis = DEFAULT_DORMANCY_TIMER_DELAY_MILLIS;

	// //////////////////////////////////////////////////////////////////////////
	// Enums
	// //////////////////////////////////////////////////////////////////////////

	private enum DataActivityState {
		/**
		 * The code, not the label, is what onDataActivity sends to OCEngine; DAS_UNKNOWN acts as
		 * the "no mapping" marker and is never reported.
		 */
		DAS_UNKNOWN("DAS_UNKNOWN", -1), 
		DAS_NONE("DAS_NONE", 0), 
		DAS_IN("DAS_IN", 1), 
		DAS_OUT("DAS_OUT", 2), 
		DAS_INOUT("DAS_INOUT", 3), 
		DAS_DORMANT("DAS_DORMANT", 4), 
		DAS_CONNECTED("DAS_CONNECTED", 5);

		private String label = null;
		private int code = 0;

		private DataActivityState(String label, int code) {
			this.label = new String(label);
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return this.label;
		}
	}
	
	
	
	/**
	 * These strings fill CellLocationData.radioType when parseCellLocation recognises the location
	 * type.
	 */
	public static interface CELL_TYPE {
		String CDMA = "CDMA";
		String GSM = "GSM";
		String LTE = "LTE";
		String WIFI = "WIFI";
	}

	
	// //////////////////////////////////////////////////////////////////////////
	// Data Members
	// //////////////////////////////////////////////////////////////////////////

	private Context context;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static TelephonyStateMonitor instance = null;

	/**
	 * Last state sent to OCEngine; starting at DAS_UNKNOWN makes the first recognised activity
	 * callback always report.
	 */
	private DataActivityState dataActivityState = DataActivityState.DAS_UNKNOWN;

	/**
	 * Starts true; updated by onDormancyStateChange and forced back to true by handleNetworkChange
	 * when a supported network disconnects with no mobile network in service.
	 */
	private volatile boolean dormant = true;
	/**
	 * Becomes true only on DATA_DISCONNECTED; connected, connecting and suspended all clear it.
	 */
	private volatile boolean disconnected = false;

	CallStateTracker callStateTracker = new CallStateTracker();

	/**
	 * Refreshed on each non-WiFi connectivity broadcast and cleared on WiFi ones.
	 */
	private volatile boolean roaming = false;

	private TelephonyManager telephonyManager;
	/**
	 * Checked once at construction; when false, handleNetworkChange skips reading the cell
	 * location and reports -1 for cell id and area code.
	 */
	private boolean hasLocationPermission;


	// //////////////////////////////////////////////////////////////////////////
	// Construction
	// //////////////////////////////////////////////////////////////////////////

	private TelephonyStateMonitor(Context context) {
		this.context = context;

		telephonyManager = (TelephonyManager) this.context
		        .getSystemService(Context.TELEPHONY_SERVICE);
		hasLocationPermission = (this.context
		        .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

		dormancyTimerDelayMillis = getDormancyTimerDelay();

		if (Logger.isDebug())
			logger.debug("TelephonyStateMonitor::TelephonyStateMonitor() Read configuration Dormancy Timeout value "
			        + dormancyTimerDelayMillis);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Public methods
	// //////////////////////////////////////////////////////////////////////////

	public static TelephonyStateMonitor getInstance() {

		// The first call builds the monitor from Z7Shared.context; every later call returns that
		// same object.
		if (instance == null) {
			instance = new TelephonyStateMonitor(Z7Shared.context);
		}

		return instance;
	}

	/**
	 * Each call creates and registers a new receiver, so calling this twice delivers every
	 * connectivity broadcast twice.
	 */
	public void addConnectivityReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
				        ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (Logger.isDebug())
						logger.debug("TelephonyStateMonitor::onReceive() CONNECTIVITY_ACTION");
					// The receiver's own context is passed on so handleNetworkChange can look up
					// the active network.
					handleNetworkChange(context, intent);
					dormancyTimerDelayMillis = getDormancyTimerDelayInMillis();
				}
			}
		};

		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Reads the resource value afresh instead of returning the cached field; the TelephonyManager
	 * argument is not consulted.
	 */
	public static int getDormancyTimerDelay(TelephonyManager telephonyManager) {
		return getDormancyTimerDelayInMillis();

	}
	
	public static int getDormancyTimerDelay() {
		return dormancyTimerDelayMillis;
	}
	

	/**
	 * Only records the flag; nothing is reported to OCEngine here.
	 */
	public void onDormancyStateChange(boolean dormant) {
		if (Logger.isDebug()) {
			logger.debug("TelephonyStateMonitor::onDormancyStateChange(): is dormant: "
					+ dormant);
		}

		this.dormant = dormant;
	}

	/**
	 * True if either flag is set, e.g. a link that is connected but idle and marked dormant still
	 * returns true.
	 */
	public boolean isDormantOrDisconnected() {
		return dormant || disconnected;
	}

	// //////////////////////////////
	// PhoneStateListener callbacks
	// //////////////////////////////
	@Override
	public void onDataActivity(int direction) {
		// Directions not handled by the switch leave this as DAS_UNKNOWN, which the check below
		// drops.
		DataActivityState newState = DataActivityState.DAS_UNKNOWN;

		switch (direction) {
		case android.telephony.TelephonyManager.DATA_ACTIVITY_NONE:
			newState = DataActivityState.DAS_NONE;
			break;
		case android.telephony.TelephonyManager.DATA_ACTIVITY_IN:
		case android.telephony.TelephonyManager.DATA_ACTIVITY_INOUT:
		case android.telephony.TelephonyManager.DATA_ACTIVITY_OUT:
			// All traffic directions collapse to one state, so the engine sees only none, dormant
			// or connected.
			newState = DataActivityState.DAS_CONNECTED; 
			break;
		case android.telephony.TelephonyManager.DATA_ACTIVITY_DORMANT:
			newState = DataActivityState.DAS_DORMANT;
			break;
		default:
			if (Logger.isWarn()) {
				logger.warn("TelephonyStateMonitor::onDataActivity() --> unknown data activity direction ( "
						+ direction + "). Ignoring notification...");
			}
			break;
		}

		// Reports only on a change: IN followed by OUT both map to DAS_CONNECTED, so the second
		// callback sends nothing.
		if ((newState != DataActivityState.DAS_UNKNOWN)
				&& (newState != dataActivityState)) {
			dataActivityState = newState;

			if (Logger.isDebug()) {
				logger.debug("TelephonyStateMonitor::onDataActivity() --> new activity "
						+ dataActivityState + " (direction=" + direction + ")");
			}
			// Elapsed realtime is monotonic and unaffected by clock changes, while
			// currentTimeMillis gives the wall-clock time of the event.
			OCEngine.onDataActivityStateChanged(
			        SystemClock.elapsedRealtime(),
			        System.currentTimeMillis(), dataActivityState.getCode());
		}
	}

	@Override
	public void onDataConnectionStateChanged(int state, int networkType) {
		long elapsedRealtime = SystemClock.elapsedRealtime();
		long currentTime = System.currentTimeMillis();
		String networkTypeStr = getNetworkTypeName(networkType);
		String stateStr = getConnectivityStateName(state); 
		if (Logger.isDebug()) {
			logger.debug("TelephonyStateMonitor::onDataConnectionStateChanged() "
					+ "--> state "
					+ state
					+ ":"
					+ stateStr
					+ " network type "
					+ networkType
					+ ":"
					+ networkTypeStr);
		}
		
		// Every callback is forwarded, including unknown states, before the local flag is updated.
		OCEngine.onDataConnectionStateChanged(
				        elapsedRealtime,
						currentTime,
						state,
						networkType);

		switch (state) {
		case TelephonyManager.DATA_CONNECTED:
			disconnected = false;
			// reload the configured dormancy timeout on connect
			dormancyTimerDelayMillis = getDormancyTimerDelayInMillis();
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			disconnected = true;
			break;
		case TelephonyManager.DATA_CONNECTING:
			disconnected = false;
			break;
		case TelephonyManager.DATA_SUSPENDED:
			disconnected = false;
			break;
		// An unrecognised state leaves the disconnected flag as it was.
		default:
			break;
		}

		if (Logger.isDebug()) {
			logger.debug("TelephonyStateMonitor::onDataConnectionStateChanged() "
					+ "<-- state "
					+ state
					+ ":"
					+ stateStr
					+ " network type "
					+ networkType
					+ ":"
					+ networkTypeStr);
		}
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {

		if ( Logger.isDebug() )
			logger.debug("TelephonyStateMonitor::onServiceStateChanged() state=" + serviceState);
		
		int zServiceState;
		// Out-of-service, emergency-only and power-off are sent as ordinals of
		// RadioStateFieldTypes.RadioState, so reordering that enum changes the codes the engine
		// receives; in-service and unrecognised states map to -1 and are not forwarded.
		switch (serviceState.getState()) {
			case ServiceState.STATE_IN_SERVICE:
				zServiceState = -1;
				break;
			case ServiceState.STATE_OUT_OF_SERVICE:
				zServiceState = RadioStateFieldTypes.RadioState.STATE_OUT_OF_SERVICE.ordinal();
				break;
			case ServiceState.STATE_EMERGENCY_ONLY:
				zServiceState = RadioStateFieldTypes.RadioState.STATE_EMERGENCY_ONLY.ordinal();
				break;
			case ServiceState.STATE_POWER_OFF:
				zServiceState = RadioStateFieldTypes.RadioState.STATE_POWER_OFF.ordinal();
				break;
			default:
				zServiceState = -1;
				break;
		}

		if (zServiceState != -1) {
			OCEngine.onServiceStateChanged(SystemClock.elapsedRealtime(), System.currentTimeMillis(), zServiceState);
		}
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		parseCellLocation(location);

		logger.debug("TelephonyStateMonitor::onCellLocationChanged() location:" + location);
	}

	@Override
	public void onCellInfoChanged(List<CellInfo> cellInfoList) {
		// Only the list size is logged, with a null list counted as 0.
		super.onCellInfoChanged(cellInfoList);
		if (Logger.isDebug()) {
			logger.debug("TelephonyStateMonitor::onCellInfoChanged() cellInfoList size: "
					+ (cellInfoList==null?0:cellInfoList.size()));
		}
		
	}

	private void handleNetworkChange(Context context, Intent intent) {
		NetworkInfo networkInfo = intent
		        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		NetworkInfo otherNetworkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		// Stays null when no context or ConnectivityManager is available; it then plays no part in
		// the in-service test below.
		NetworkInfo activeNetworkInfo = null;

		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
			        .getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connManager != null)
				activeNetworkInfo = connManager.getActiveNetworkInfo();
		}

		// This block only gathers intent extras for the log message and changes no state.
		if (Logger.isDebug()) {
			String reason = null;
			String extraInfo = null;
			Bundle extras = null;
			if (intent != null) {
				extras = intent.getExtras();
				reason = intent
				        .getStringExtra(ConnectivityManager.EXTRA_REASON);
				extraInfo = intent
				        .getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
			}
			logger.debug(
					"TelephonyStateMonitor::handleNetworkChangeEvent(): "
			        + intent
			        + ", extras: "
			        + (extras==null?"":extras.keySet())
			        + ", reason="
			        + reason
			        + ", extraInfo="
			        + extraInfo
			        + ", networkInfo={"
			        + networkInfo
			        + "}, otherNetwork={"
			        + otherNetworkInfo
			        + "}, activeNetwork={"
			        + activeNetworkInfo
			        + "}"
			        );
		}

		// A broadcast without a NetworkInfo extra is ignored entirely.
		if (networkInfo != null) {
			// A mobile network counts as in service only when the broadcast carries an "other
			// network" that is mobile, or, with such an extra present, when the active network is
			// mobile.
			boolean isInService = false; 
			if (otherNetworkInfo != null) {
				isInService =  (otherNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
				if ( !isInService && activeNetworkInfo != null ) {
					isInService = (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
				}
			}
			
			// When a WiFi, mobile or WiMAX link drops and no mobile network remains, dormant is
			// forced to true so isDormantOrDisconnected reports true until something clears it.
			if (isNetworkTypeSupported(networkInfo.getType())) {
				if ( networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
					if ( !isInService && !dormant) {
						if (Logger.isDebug())
							logger.debug("TelephonyStateMonitor::handleNetworkChangeEvent(): Resetting mBIsDormant("
									+ dormant + ") to true");
						dormant = true;
					}
				} 
			}

			int networkType = networkInfo.getType();
			String interfaceName = networkInfo.getTypeName();
			String reason = networkInfo.getReason();
			String modemState = networkInfo.getState().toString();
			String subtypeName = "";
			String modemOperatorName = "";
			// -1 stays as the reported cell id and area code for WiFi events and when location
			// permission is missing.
			int cellId = -1;
			int locationAreaCode = -1;
			// Radio details are gathered only for non-WiFi networks; WiFi events report empty
			// subtype and operator strings.
			if (networkType != ConnectivityManager.TYPE_WIFI) {
				roaming = networkInfo.isRoaming();
				subtypeName = networkInfo.getSubtypeName();
				
				// The network operator name comes first, with the SIM operator name as fallback.
				modemOperatorName = telephonyManager.getNetworkOperatorName();
				if (StringUtils.isEmpty(modemOperatorName)) {
					modemOperatorName = telephonyManager.getSimOperatorName();
				}
				
				// The numeric operator code is appended after a slash, e.g. name "Carrier" and
				// code "12345" give "Carrier/12345".
				String operatorName = getOperatorName();
				if (StringUtils.isEmpty(modemOperatorName)) {
					modemOperatorName+=operatorName;
				} else if (!StringUtils.isEmpty(operatorName)){
					modemOperatorName+="/"+operatorName;
				}
				
				if (hasLocationPermission) {
					// When the platform returns neither a GSM nor a CDMA location, both values
					// come back as 0.
					CellLocationData cellLocationData = parseCellLocation(telephonyManager.getCellLocation());
					cellId = cellLocationData.cellId;
					locationAreaCode = cellLocationData.locationAreaCode;
				}
			} else {
				roaming =false;
			}

			// Called for every broadcast that has a NetworkInfo, WiFi included, with the values
			// gathered above.
			OCEngine.activeNetworkChanged(interfaceName, subtypeName,
			        modemState, reason, modemOperatorName, cellId,
			        locationAreaCode, roaming);
			
			
			// Only a connected non-WiFi network turns the mobile flag on; a WiFi event always
			// turns it off.
			if ( networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				if (networkInfo.isConnected()) {
					isMobileOn = true;
					logger.debug("[mobile_data]mobile data connected");	
				} else {
					isMobileOn = false;
					logger.debug("[mobile_data]mobile data unconnected");
				}
			} else {
				isMobileOn = false;
			}
		}
	}
	
	/**
	 * Fields keep their Java defaults (0, 0, null) when parseCellLocation gets null or an
	 * unrecognised location type.
	 */
	private static class CellLocationData {
		private int cellId;
		private int locationAreaCode;
		private String radioType;
	}

	/**
	 * GSM cell id and LAC, or CDMA base station id and network id, are stored in the same two
	 * slots so callers treat both radio types alike.
	 */
	private CellLocationData parseCellLocation(CellLocation location) {

		CellLocationData cellLocationData = new CellLocationData();

		if (location != null) {

			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsmLocation = (GsmCellLocation) location;

				cellLocationData.cellId = gsmLocation.getCid();
				cellLocationData.locationAreaCode = gsmLocation.getLac();
				cellLocationData.radioType = CELL_TYPE.GSM;

			} else if (location instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;

				cellLocationData.cellId = cdmaLocation.getBaseStationId();
				cellLocationData.locationAreaCode = cdmaLocation.getNetworkId();
				cellLocationData.radioType = CELL_TYPE.CDMA;
			}
		}

		return cellLocationData;
	}
	
	/**
	 * 默认的getNetworkOperator方法偶现返回空字符串处理
	 */
	private String getOperatorName() {
		// getNetworkOperator returns the numeric MCC+MNC of the registered network; the SIM's
		// operator code is used instead when that is empty.
		String networkOperator = telephonyManager.getNetworkOperator();
		if (StringUtils.isEmpty(networkOperator)) {
			networkOperator = telephonyManager.getSimOperator();
			if (Logger.isDebug()) {
				logger.warn("getNetworkOperator return empty, try to use getSimOperator and get "+networkOperator);
			}
		}
		return networkOperator;
	}

	
	/**
	 * Selects the link types whose disconnection may reset the dormant flag in
	 * handleNetworkChange.
	 */
	public static boolean isNetworkTypeSupported(int networkType) {
		boolean result = false;
		switch (networkType) {
		case ConnectivityManager.TYPE_WIFI:
			result = true;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			result = true;
			break;
		case ConnectivityManager.TYPE_WIMAX:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Used only for log text; any type not listed here yields "UNKNOWN".
	 */
	public static String getNetworkTypeName(int networkType) {
		String result = "UNKNOWN";

		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = "NETWORK_TYPE_GPRS";
			break;
			
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = "NETWORK_TYPE_EDGE";
			break;
			
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = "NETWORK_TYPE_UMTS";
			break;
			
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = "NETWORK_TYPE_HSDPA";
			break;
			
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = "NETWORK_TYPE_HSUPA";
			break;
			
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = "NETWORK_TYPE_HSPA";
			break;
			
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = "NETWORK_TYPE_CDMA";
			break;
			
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = "NETWORK_TYPE_EVDO_0";
			break;
			
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = "NETWORK_TYPE_EVDO_A";
			break;
			
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = "NETWORK_TYPE_EVDO_B";
			break;
			
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = "NETWORK_TYPE_1xRTT";
			break;
			
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = "NETWORK_TYPE_EHRPD";
			break;
			
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = "NETWORK_TYPE_LTE";
			break;
			
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = "NETWORK_TYPE_HSPAP";
			break;
			
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = "NETWORK_TYPE_IDEN";
			break;
			
		default:
			result = "UNKNOWN";
			break;
		}

		return result;
	}

	/**
	 * Used only for log text in onDataConnectionStateChanged.
	 */
	public static String getConnectivityStateName(int connectivityState) {
		String result = "UNKNOWN";

		switch (connectivityState) {
			case TelephonyManager.DATA_DISCONNECTED:
				result = "DATA_DISCONNECTED";
				break;
			case TelephonyManager.DATA_CONNECTED:
				result = "DATA_CONNECTED";
				break;
			case TelephonyManager.DATA_CONNECTING:
				result = "DATA_CONNECTING";
				break;
			case TelephonyManager.DATA_SUSPENDED:
				result = "DATA_SUSPENDED";
				break;
			default:
				result = "UNKNOWN";
				break;
		}

		return result;
	}

	/**
	 * Turns a TelephonyManager data-activity constant into its name; any other value gives
	 * "UNKNOWN".
	 */
	public static String getActivityStateName(int activityState) {
		String result = "UNKNOWN";

		switch (activityState) {
			case TelephonyManager.DATA_ACTIVITY_NONE:
				result = "DATA_ACTIVITY_NONE";
				break;
			case TelephonyManager.DATA_ACTIVITY_IN:
				result = "DATA_ACTIVITY_IN";
				break;
			case TelephonyManager.DATA_ACTIVITY_OUT:
				result = "DATA_ACTIVITY_OUT";
				break;
			case TelephonyManager.DATA_ACTIVITY_INOUT:
				result = "DATA_ACTIVITY_INOUT";
				break;
			case TelephonyManager.DATA_ACTIVITY_DORMANT:
				result = "DATA_ACTIVITY_DORMANT";
				break;
			default:
				result = "UNKNOWN";
				break;
		}

		return result;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		logger.debug("onCallStateChanged:" + state);

		if (callStateTracker != null)

			callStateTracker.updateCallState(state, incomingNumber);

		// The call state is passed to the tracker first, then to the base listener.
		super.onCallStateChanged(state, incomingNumber);

	}

	/**
	 * WiFi is checked first, so with both links connected the result is "wifi"; "" means neither
	 * is connected or no ConnectivityManager is available.
	 */
	public static String getNetworkType() {
		ConnectivityManager conn = (ConnectivityManager)Z7Shared.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) return "";
		NetworkInfo mNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(mNetworkInfo != null && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
			return "wifi";
		else
		{
			mNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mNetworkInfo != null && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
				return "mobile";
		}
		
		return "";
	}
	
	/**
	 * Returns the subtype name only for a connected mobile network, otherwise "".
	 */
	public static String getSubNetworkType() {
		ConnectivityManager conn = (ConnectivityManager)Z7Shared.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) return "";
		NetworkInfo mNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((mNetworkInfo != null) && (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED)) {
			return mNetworkInfo.getSubtypeName();
		}
		
		return "";
	}
	
	/**
	 * Queries the live mobile NetworkInfo rather than the roaming field, and returns false unless
	 * mobile data is connected.
	 */
	public static boolean isRoaming() {
		ConnectivityManager conn = (ConnectivityManager)Z7Shared.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) return false;
		NetworkInfo mNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((mNetworkInfo != null) && (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED)) {
			return mNetworkInfo.isRoaming();
		}
		
		return false;
	}
	
	public Location getLocation() {
		return null;
	}
	
	/**
	 * Reads the resource on each call; a value of 0 falls back to the 15000 ms default, while e.g.
	 * 30000 is returned as is.
	 */
	public static int getDormancyTimerDelayInMillis(){
		Integer x = null;
		x = Z7Shared.context.getResources().getInteger(R.integer.settings_dormancy_timeout);
		if(x == null || x == 0){
			return DEFAULT_DORMANCY_TIMER_DELAY_MILLIS;
		}else{
			return x;
		}
	}
	
	/**
	 * Keeps the previous call state and its time so that each report describes a transition and
	 * how long the previous state lasted.
	 */
	class CallStateTracker {

		private int lastCallState = -1;
		private long lastCallTime = 0;

		/**
		 * The report must run before the fields are overwritten, because it reads the previous
		 * state and time.
		 */
		public void updateCallState(int callState, String incomingNumber) {
			long time = System.currentTimeMillis();
			reportCallState(time, callState);
			lastCallState = callState;
			lastCallTime = time;
		}

		private void reportCallState(long time, int callState) {
			String callStateName = getCallStateName(callState);

			String lastCallStateName = getCallStateName(lastCallState);

			// The first report sends 0 because lastCallTime is still 0; e.g. RINGING at 400 ms and
			// then OFFHOOK at 1000 ms reports "600".
			long timeSpent = lastCallTime > 0 ? time - lastCallTime : 0;

			OCEngine.reportZ7SystemLog(SystemFieldTypes.SystemReportType.CALL_STATE.getNumber(), callStateName, lastCallStateName, String.valueOf(timeSpent));

		}

		/**
		 * 0, 1 and 2 are the values of TelephonyManager's idle, ringing and off-hook call states;
		 * the initial -1 reads as "UNKNOWN".
		 */
		private String getCallStateName(int callState) {
			switch (callState) {
				case 0:
					return "IDLE";
				case 1:
					return "RINGING";
				case 2:
					return "OFFHOOK";
				default:
					return "UNKNOWN";
			}
		}
	}




}
