/*
 * Builds and prints a profile of the client device as an int-keyed map inherited from IntArrayMap,
 * with one PROFILE_ constant per key. getProfile collects values from Android system services, app
 * resources, the default locale and the default time zone. It passes them to createDeviceProfile,
 * which seeds the profile through the constructor and then adds each optional key only when its
 * value is not that key's "omit" marker. The accessors and formatString read entries back, filling
 * in defaults for absent keys, and toString and toCSVString are two separator presets of
 * formatString.
 */
package com.pelvitec.asimov.ocengine.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelvitec.asimov.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.IntArrayMap;
import com.pelvitec.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every property is an entry in the inherited map, so a key that was never put is absent rather
 * than null-valued, and the readers below supply their own defaults.
 */
public class OCProfile extends IntArrayMap
{
	
	//---------------------------------------------------------------------------------------------------------------------------
	// PROFILE PROPERTIES
	//---------------------------------------------------------------------------------------------------------------------------	
	public static final int PROFILE_TYPE							= 1;
	/**
	 * Keys 1 to 3 and PROFILE_SUPPORTEDCODECS are set by the constructor for every profile,
	 * whatever factory method is used.
	 */
	public static final int PROFILE_DESCRIPTION					= 2;
	public static final int PROFILE_VERSION						= 3;

	public static final int PROFILE_PREFERREDRELAY					= 4;
	public static final int PROFILE_PROVISIONINGID					= 5;
	public static final int PROFILE_OS								= 6;
	public static final int PROFILE_OSVERSION						= 7;
	public static final int PROFILE_ENDPOINT_GROUP_NAME			= 8;
	
	public static final int PROFILE_RELAYID						= 100;      // Relay Identity
	public static final int PROFILE_RELAYADDRESS					= 101;      // Relay Address
	public static final int PROFILE_VENDOR							= 102;      // Vendor
	public static final int PROFILE_MODEL							= 103;      // Model
	public static final int PROFILE_IMEI                           = 104;      // IMEI
	public static final int PROFILE_MSISDN							= 105;      // MSISDN
	public static final int PROFILE_LOCALE							= 106;      // LOCALE
	public static final int PROFILE_IP								= 107;      // IP
	public static final int PROFILE_TRIGGERPORT					= 108;      // Trigger Port
	public static final int PROFILE_TRIGGERDELIVERY_TYPE			= 109;      // Trigger Delivery Type
	public static final int PROFILE_IDENTITY_STRING				= 110;
	public static final int PROFILE_TRIGGER_PREFIX                 = 111;      // Trigger prefix
	public static final int PROFILE_IMSI                           = 112;      // IMSI
	public static final int PROFILE_HOST_ID						= 113;      // Host ID
	public static final int PROFILE_DORMANCY_TIMEOUT				= 114;      // Dormancy timeout
	public static final int PROFILE_CURRENT_TIMEZONE_ID			= 115;      // Current Time zone Id
	public static final int PROFILE_CURRENT_TIMEZONE				= 116;      // Current Time zone offset
	public static final int PROFILE_VALIDATION_ENABLED				= 117;      // Validation enabled
	public static final int PROFILE_LTE_DORMANCY_TIMEOUT			= 118;      // Lte Dormancy timeout
	public static final int PROFILE_DISABLEISPS						= 150;      // Disable ISPs for this device
	public static final int PROFILE_SECURITY_CODE_LENGTH			= 151;      // Length of security code required to unsubscribe or disconnect
	/**
	 * Read by getBrandId. formatString prints "NA" in its place when no brand ID was put.
	 */
	public static final int PROFILE_BRANDID		 				= 152;      // Brand ID
	public static final int PROFILE_SECURITY_CODE_RANDOM_BYTE		= 153;      // Indicates whether security code must contain random bytes

	/**
	 * Holds a List, not a scalar. getProfile stores an empty ArrayList here.
	 */
	public static final int PROFILE_SUPPORTEDCODECS				= 200;      // List of supported codecs
	public static final int PROFILE_SUPPORTSREASSEMBLY				= 201;      // Supports code reassembly
	public static final int PROFILE_SCHEMA_VERSION					= 202;      // Schema version

	/**
	 * Gathers each value first and then makes one createDeviceProfile call. It needs
	 * Z7Shared.context to be set, because the telephony service, the device ID and two string
	 * resources all come from it.
	 */
	public static OCProfile getProfile() 
	{
	    final String version = Z7Shared.getVersionName(); 
	    final String msisdn = Utils.getMSISDN((TelephonyManager) Z7Shared.context.getSystemService(Context.TELEPHONY_SERVICE));
	    final String model = Build.MODEL;
	    final String osVersion = Build.VERSION.RELEASE;
	    final String encodedDeviceId = Utils.getEncodeDeviceID(Z7Shared.context);
	    final String provisionId = Z7Shared.context.getResources().getString(R.string.general_provisioning_id);
	    final String locale = Utils.formatLocale(Locale.getDefault());
	    
	    final String manufacturer = Build.MODEL;
	    final String ip = Utils.getLocalIpAddress();
	    // A port of 0 is still stored, because createDeviceProfile skips only -1, so formatString
	    // prints "Port: 0".
	    final Integer triggerPort  = 0;
	    final Long hostId = Utils.getHostId(Utils.getEncodeDeviceID(Z7Shared.context));
	    final int currentTimeZone = Utils.getOffset();
	    final String currentTimezoneId = TimeZone.getDefault().getID();
	    final String schemaVersion = Z7Shared.context.getResources().getString(R.string.client_openchannel_config_schema_version);
	    
	    // Traced through createDeviceProfile: the empty triggerPrefix and imsi are not null, so
	    // both keys are stored as empty strings. Both 15000 timeouts are stored because neither is
	    // -1, and false leaves PROFILE_VALIDATION_ENABLED out entirely.
	    OCProfile profile = createDeviceProfile (
	    		"Android Client",
	    		version,
	    		new ArrayList(),
	    		msisdn,
	    		"Android",
	    		"vendor.example",
	    		model,
	    		osVersion,
	    		encodedDeviceId,
	    		provisionId,
	    		locale,
	    		"Android",
	    		manufacturer,
	    		ip,
	    		triggerPort,
	    		"", //triggerPrefix,
	    		"", //imsi,
	    		hostId,
	    		15000,
	    		15000L,
	    		currentTimeZone,
	    		currentTimezoneId,
	    		false,
	    		schemaVersion);
	      
	    // createDeviceProfile has no parameter for the trigger delivery type, so it is put
	    // afterwards on the finished profile. formatString prints it under "Trigger".
	    profile.put(OCProfile.PROFILE_TRIGGERDELIVERY_TYPE, 0);
    	return profile;
	}	
	
    /**
     * Seeds the keys shared by all profiles. The type is boxed as a Short, so readers of
     * PROFILE_TYPE get a Short.
     */
    public OCProfile(short type, String desc, String clientVersion, List codecs)
    {
        super();

        // Set shared profile properties
        this.put(PROFILE_TYPE,          new Short(type));	    
        this.put(PROFILE_DESCRIPTION,   (String) desc);
        this.put(PROFILE_VERSION,       (String) clientVersion);
        this.put(PROFILE_SUPPORTEDCODECS, codecs);
    }	    
	    
    /**
     * The profile type is fixed at 1. The "omit" markers differ by parameter: null for most
     * strings, -1 for triggerPort and lteDormancyTimeout, and false for validationEnabled. os,
     * vendor, model, osVersion, imsi, hostId, dormancyTimeout, endpointGroupName, msisdn and
     * currentTimeZone are always put, whatever their value.
     */
    public static OCProfile createDeviceProfile(
	    							  String		description,
	    							  String		clientVersion,
	    							  List		    codecs,
	    							  String		msisdn,
	    							  String		os,
	    							  String        vendor,
	    							  String		model,
	    							  String        osVersion,
	    							  String 		imei,
	    							  String        provisioningIdentity,
	    							  String		locale,
	    							  String		endpointGroupName,
	    							  String        hapId,
	    							  String        ip,
	    							  int           triggerPort,
	    							  String        triggerPrefix,
	    							  String 		imsi,
	    							  long   		hostId,
	    							  int    		dormancyTimeout,
	    							  long    		lteDormancyTimeout,
	    							  int           currentTimeZone,
	    							  String        currentTimezoneId,
	    							  boolean       validationEnabled,
	    							  String        schemaVersion)
    {
        OCProfile profile = new OCProfile((short)1, description, clientVersion, codecs);
        profile.put(PROFILE_OS,         (String) os);
        profile.put(PROFILE_VENDOR,     (String) vendor);
        profile.put(PROFILE_MODEL,      (String) model);
        profile.put(PROFILE_OSVERSION,  (String) osVersion);
        profile.put(PROFILE_IMSI,       (String) imsi);
        
        // A null imei leaves PROFILE_IMEI absent, so formatString then shows "NA" for it.
        if (imei != null)
            profile.put(PROFILE_IMEI, imei);
        profile.put(PROFILE_HOST_ID, hostId);
        profile.put(PROFILE_DORMANCY_TIMEOUT, dormancyTimeout);
        
        if (provisioningIdentity != null)
            profile.put(PROFILE_PROVISIONINGID, provisioningIdentity);
        if (locale != null)
            profile.put(PROFILE_LOCALE,     locale);
        
        profile.put(PROFILE_ENDPOINT_GROUP_NAME,   endpointGroupName);

        // hapId is stored under PROFILE_IDENTITY_STRING, not under a key of its own name.
        if (hapId != null)
            profile.put(PROFILE_IDENTITY_STRING, hapId);
        
        profile.put(PROFILE_MSISDN, msisdn);

        if (ip != null)
            profile.put(PROFILE_IP, ip);
        // -1 means "no trigger port". Any other value, including 0, is stored.
        if (triggerPort != -1)
            profile.put(PROFILE_TRIGGERPORT, triggerPort);
        if (triggerPrefix != null)
            profile.put(PROFILE_TRIGGER_PREFIX, triggerPrefix);
        profile.put(PROFILE_CURRENT_TIMEZONE, currentTimeZone);
        if (currentTimezoneId != null)
            profile.put(PROFILE_CURRENT_TIMEZONE_ID, currentTimezoneId);     
        // Only true is stored. isValidationEnabled defaults to false, so an absent key and false
        // read the same.
        if(validationEnabled)
        	profile.put(PROFILE_VALIDATION_ENABLED,true);
        // -1 omits the LTE timeout. For example, -1L leaves the key out and formatString prints 0,
        // while 15000L is stored.
        if(lteDormancyTimeout != -1)
        	profile.put(PROFILE_LTE_DORMANCY_TIMEOUT, lteDormancyTimeout);
        
        if (schemaVersion != null)
        	profile.put(PROFILE_SCHEMA_VERSION, schemaVersion);
        return profile;
    }

    public String getBrandId()
    {
        return this.getString(PROFILE_BRANDID);
    }

    public String getProvisioningId()
    {
        return this.getString(PROFILE_PROVISIONINGID);
    }
    
  	/**
  	 * Returns false when the key is absent, which is the normal case for profiles built with
  	 * validationEnabled false.
  	 */
  	public boolean isValidationEnabled()
  	{
  		return this.getBoolean(PROFILE_VALIDATION_ENABLED, false);
  	}

    /**
     * Produces space-separated "LABEL: value" pairs, such as "OS: Android OS_VERSION: ...".
     */
    public String toString() 
    {
        return formatString(": "," ");
    }

    /**
     * String representation of the config.
     */
    public String toCSVString()
    {
        // Uses a comma for both separators, so labels and values alternate as separate cells, e.g.
        // "OS,Android,OS_VERSION,...".
        return formatString(",", ",");
    }

    /**
     * String representation of the config.
     * @param strKeyValueSeparator string separator for key:value string
     * @param strFieldSeparator separator for fields to each other
     * @return String representation of the config.
     */
    public String formatString(String strKeyValueSeparator,String strFieldSeparator)
    {
        // Fields come out in a fixed order. The field separator is placed between fields only, so
        // the result has no trailing separator after "Schema version".
        StringBuffer sb = new StringBuffer();
        // Brand and provisioning ID share one field joined by "/". Each half falls back to "NA" on
        // its own, e.g. "NA/<provisioning id>" when no brand ID was put.
        sb.append("Brand/provisioning")
                .append(strKeyValueSeparator)
                .append(getBrandId() != null ? getBrandId() : "NA")
                .append("/")
                .append(getProvisioningId() != null ? getProvisioningId() : "NA");
        sb.append(strFieldSeparator);

        sb.append("OS")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_OS, "NA"));
        sb.append(strFieldSeparator);

        sb.append("OS_VERSION")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_OSVERSION, "NA"));
        sb.append(strFieldSeparator);

        sb.append("VENDOR")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_VENDOR));
        sb.append(strFieldSeparator);

        sb.append("MODEL")
                .append(strKeyValueSeparator).append(this.getString(PROFILE_MODEL, "NA"));
        sb.append(strFieldSeparator);

        sb.append("IMSI")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_IMSI, "NA"));
        sb.append(strFieldSeparator);

        sb.append("IMEI")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_IMEI, "NA"));
        sb.append(strFieldSeparator);

        // Host ID is read as a long with default 0, matching the long that createDeviceProfile
        // stores.
        sb.append("Host ID")
                .append(strKeyValueSeparator)
                .append(this.getLong(PROFILE_HOST_ID, 0L));
        sb.append(strFieldSeparator);

        sb.append("MSISDN")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_MSISDN, "NA"));
        sb.append(strFieldSeparator);

        sb.append("LOCALE")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_LOCALE, "NA"));
        sb.append(strFieldSeparator);

        sb.append("IP")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_IP, "NA"));
        sb.append(strFieldSeparator);

        sb.append("Port")
                .append(strKeyValueSeparator)
                .append(this.getInt(PROFILE_TRIGGERPORT,0));
        sb.append(strFieldSeparator);

        sb.append("Trigger")
                .append(strKeyValueSeparator)
                .append(this.getInt(PROFILE_TRIGGERDELIVERY_TYPE,0));
        sb.append(strFieldSeparator);

        sb.append("DORMANCY_TIMEOUT")
                .append(strKeyValueSeparator)
                .append(this.getInt(PROFILE_DORMANCY_TIMEOUT,0));
        sb.append(strFieldSeparator);

        sb.append("LTE dormancy timeout")
        		.append(strKeyValueSeparator)
        		.append(this.getInt(PROFILE_LTE_DORMANCY_TIMEOUT, 0));
        sb.append(strFieldSeparator);

        sb.append("TIMEZONE_ID")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_CURRENT_TIMEZONE_ID,"NA"));
        sb.append(strFieldSeparator);

        sb.append("TIMEZONE")
                .append(strKeyValueSeparator)
                .append(this.getInt(PROFILE_CURRENT_TIMEZONE,0));
        sb.append(strFieldSeparator);

        // Printed as "true" or "false" through isValidationEnabled, so an absent key shows
        // "false".
        sb.append("Validation Enabled")
        		.append(strKeyValueSeparator)
        		.append(this.isValidationEnabled());
        sb.append(strFieldSeparator);

        // The provisioning ID appears here a second time, after the first field already showed it.
        sb.append("PROVISIONING_ID")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_PROVISIONINGID));
        sb.append(strFieldSeparator);


        sb.append("VERSION")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_VERSION,"NA"));

        
        // The separator is appended before this last field rather than after "VERSION", which is
        // what keeps the output free of a trailing separator.
        sb.append(strFieldSeparator);
        sb.append("Schema version")
                .append(strKeyValueSeparator)
                .append(this.getString(PROFILE_SCHEMA_VERSION, "NA"));



        return sb.toString();
    }
}
