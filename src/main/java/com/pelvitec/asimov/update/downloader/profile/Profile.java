/*
 * Collects device and client attributes for an update request: a stored random identifier, model,
 * OS release, a vendor guessed from the model name, brand and client version from string
 * resources, the package name and its joined signatures. The constructor makes a fresh 128-bit AES
 * key for each instance and keeps it hex-encoded. getKey returns that key, and storePrivateKey
 * writes it to a private preference file. The identifier lives in a separate preference file and
 * is created only when none is stored, so later calls and later instances get the same value.
 */
package com.pelvitec.asimov.update.downloader.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelvitec.asimov.update.R;
import com.pelvitec.asimov.update.signature.PmSignatureReader;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Profile {

    public static final String UUID_STORE = "installer.uuid";
    public static final String SEED_STORE = "installer.seed";
    public static final String UUID_KEY = "uuid";
    public static final String SEED_KEY = "seed";
    
    private PmSignatureReader signatureReader;

    private Context context;

    private String clientVersion;

    private String key;

    public Profile(Context context, String version) {
        this.context = context;
        clientVersion = version;
        signatureReader = new PmSignatureReader(this.context);
        generateKey();
    }

    /**
     * If AES is unavailable the key falls back to an empty string instead of failing construction.
     */
    private void generateKey() {
        try {
            KeyGenerator generator =
                    KeyGenerator.getInstance("AES");
            generator.init(128);
            SecretKey secret = generator.generateKey();
            key = printHexBinary(secret.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            Log.d("Profile","key generation failed.");
            key = "";
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xF after the
     * shift undoes sign extension, so byte -1 gives "FF". A 16-byte AES key yields 32 characters.
     */
    public String printHexBinary(final byte[] d) {
        StringBuilder r = new StringBuilder(d.length * 2);
        for (byte b : d) {
            r.append(HEX_DIGITS[(b >> 4) & 0xF]);
            r.append(HEX_DIGITS[(b & 0xF)]);
        }
        return r.toString();
    }

    /**
     * Maps a nibble value from 0 to 15 to its hex character. Being static, it is set before any
     * instance calls printHexBinary.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The identifier is read only from the preference file. An empty or missing value makes a new
     * random UUID, which is written with commit so it is on disk before it is returned.
     */
    public String getDeviceID(TelephonyManager tm) {
          SharedPreferences appPreferences =
               context.getSharedPreferences(UUID_STORE, Context.MODE_PRIVATE) ;
          String imeiDeviceID = appPreferences.getString(UUID_KEY, "");
          Log.d("Profile", "downloading  profile imei id: " + imeiDeviceID);
          if (imeiDeviceID.isEmpty()) {
             // no uuid stored yet: create and store one
             imeiDeviceID = UUID.randomUUID().toString();
              context.getSharedPreferences(UUID_STORE, Context.MODE_PRIVATE)
                     .edit().putString(UUID_KEY, imeiDeviceID).commit();
             Log.d("Profile", "put download profile imei id: " + imeiDeviceID);
          }
          return imeiDeviceID;
      }

    public String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(
                            Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        return wifiInf.getMacAddress();
    }

    public String getImei() {
        TelephonyManager tm = getTelephonyManager();
        return getDeviceID(tm);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOs() {
        return "Android";
    }

    public String getDeviceVendor () {
        return matchVendor(Build.MODEL);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getBrand() {
        return context.getString(R.string.installer_brand_identifier);
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Matches substrings of the lower-cased model, and the first match wins, so the order of
     * checks decides ties. For example, "Android Dev Phone 1" contains "android", "dev" and
     * "phone" and maps to "Google". A model with no match returns "Unknown".
     */
    private String matchVendor(String model) {
        String v = "Unknown";
        String modelLowerCase = model.toLowerCase();
        if (modelLowerCase.contains("htc")) {
            v = "HTC";
        } else if (modelLowerCase.contains("samsung")) {
            v = "Samsung";
        } else if (modelLowerCase.contains("motorola")) {
            v = "Motorola";
        } else if (modelLowerCase.contains("ericsson")) {
            v = "Sony Ericsson";
        } else if (modelLowerCase.contains("asus")) {
            v = "Asus";
        } else if (modelLowerCase.contains("dell")) {
            v = "Dell";
        } else if (modelLowerCase.contains("garmin")) {
            v = "Garmin";
        } else if (modelLowerCase.contains("huawei")) {
            v = "Huawei";
        } else if (modelLowerCase.contains("lg")) {
            v = "LG";
        } else if (modelLowerCase.contains("nokia")) {
            v = "Nokia";
        } else if (modelLowerCase.contains("google")
                || (modelLowerCase.contains("android")
                && modelLowerCase.contains("dev")
                && modelLowerCase.contains("phone"))) {
            v = "Google";
        }

        return v;
    }

    /**
     * Only a null version falls back to the resource string. An empty string passed to the
     * constructor is returned as it is.
     */
    public String getClientVersion () {
        Log.d("Profile", "mClientVersion:" + this.clientVersion);
        return this.clientVersion == null ? context.getString(R.string.installer_client_version) : this.clientVersion;
    }

    /**
     * Joins the signature strings in array order with no separator. An empty array gives an empty
     * string.
     */
    public String getSignature(){

        String pName = getPackageName();

        String [] Signatures = signatureReader.getSignatures(pName);

        StringBuffer holder = new StringBuffer();
        for (String item: Signatures) {
            holder.append(item);
        }
        return holder.toString();
    }    
    
    public String getKey() {
        return key;
    }
    
    /**
     * Overwrites any previously stored key with this instance's key. commit writes synchronously
     * before returning.
     */
    public void storePrivateKey() {
        context.getSharedPreferences(SEED_STORE, Context.MODE_PRIVATE)
        .edit().putString(SEED_KEY, key).commit();
    }
}
