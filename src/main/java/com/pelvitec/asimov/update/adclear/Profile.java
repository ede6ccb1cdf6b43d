/*
 * Collects the device and client details sent with an update check. It provides an identifier kept
 * in private preferences, the build model and release, a vendor guessed from the model, a brand
 * from resources, the package signatures joined together, and a random 128-bit AES key. Each
 * Profile generates its key in the constructor, so every instance carries a different key.
 * storePrivateKey persists the current key to its own preferences file.
 */
package com.pelvitec.asimov.update.adclear;

import android.content.Context;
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

    public static final String SEED_KEY = "seed";
    public static final String SEED_STORE = "installer.seed";
    public static final String UUID_KEY = "uuid";
    public static final String UUID_STORE = "installer.uuid";
    /**
     * Uppercase hex alphabet used by printHexBinary.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private String clientVersion;
    private Context context;
    private PmSignatureReader signatureReader;
    private String key;

    public Profile(Context context, String clientVersion)
    {
        this.context = context;
        this.clientVersion = clientVersion;
        this.signatureReader = new PmSignatureReader(this.context);

        generateKey();
    }

    /**
     * If AES is not available, the key falls back to an empty string.
     */
    private void generateKey()
    {
        try
        {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            SecretKey skey = generator.generateKey();
            this.key = this.printHexBinary(skey.getEncoded());
        }
        catch(NoSuchAlgorithmException e)
        {
            Log.d("Profile", "key generation failed.");
            this.key = "";
        }
    }

    /**
     * Each byte becomes two characters, so a 16-byte key gives 32. Example: byte 0xAF (-81) gives
     * (b >> 4) & 0xF = 0xA, written as 'A', and b & 0xF = 0xF, written as 'F'. The mask removes
     * sign extension.
     */
    public String printHexBinary(byte[] data)
    {
        StringBuilder r = new StringBuilder(data.length*2);
        for (byte b : data)
        {
            r.append(hexDigits[(b >> 4) & 0xF]);
            r.append(hexDigits[(b & 0xF)]);
        }
        return r.toString();
    }

    /**
     * The id comes from the uuid preference store. On first use a random UUID is created and
     * stored with commit, which writes synchronously, so later calls and later Profiles return the
     * same value.
     */
    public String getDeviceID(TelephonyManager mTelephonyMgr) {

        String androidid = context.getSharedPreferences(UUID_STORE, 0).getString(UUID_KEY, "");
        Log.d("Profile", "downloading  profile imei id: " + androidid);

        // Generate and persist a random id on first use
        if (androidid.isEmpty())
        {
            androidid = UUID.randomUUID().toString();
            context.getSharedPreferences(UUID_STORE, 0).edit().putString(UUID_KEY, androidid).commit();
            Log.d("Profile", "put download profile imei id: " + androidid);
        }

        return androidid;
    }

    public String getMacAddress(Context context) {
        WifiManager wimanager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        String macAddress = wimanager.getConnectionInfo().getMacAddress();
        return macAddress;
    }

    public String getImei()
    {
        TelephonyManager mTelephonyMgr = telephonyManager();
        return getDeviceID(mTelephonyMgr);
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public String getOs()
    {
        return "Android";
    }

    public String getDeviceVendor()
    {
        return vendorFromModel(Build.MODEL);
    }

    public String getPackageName()
    {
        return context.getPackageName();
    }

    public String getBrand()
    {
        return context.getString(R.string.installer_brand_identifier);
    }

    private TelephonyManager telephonyManager()
    {
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The first matching substring wins, so the order of checks matters. Example: "HTC One"
     * becomes "htc one" and gives HTC. A model with none of the substrings gives "Unknown".
     */
    private String vendorFromModel(String model)
    {
        String lmodel = model.toLowerCase();
        String vendor = "Unknown";

        if (lmodel.contains("htc")) {
            vendor = "HTC";
        }else if (lmodel.contains("samsung")) {
            vendor = "Samsung";
        }else if (lmodel.contains("motorola")) {
            vendor = "Motorola";
        }else if (lmodel.contains("ericsson")) {
            vendor = "Sony Ericsson";
        }else if (lmodel.contains("asus")) {
            vendor = "Asus";
        }else if (lmodel.contains("dell")) {
            vendor = "Dell";
        }else if (lmodel.contains("garmin")) {
            vendor = "Garmin";
        }else if (lmodel.contains("huawei")) {
            vendor = "Huawei";
        }else if (lmodel.contains("lg")) {
            vendor = "LG";
        }else if (lmodel.contains("nokia")) {
            vendor = "Nokia";
        }else if (lmodel.contains("google") || (lmodel.contains("android") && lmodel.contains("dev") && lmodel.contains("phone"))) {
            vendor = "Google";
        }

        return vendor;
    }

    public String getClientVersion()
    {
        Log.d("Profile", "mClientVersion:" + clientVersion);

        // A null version passed to the constructor falls back to the bundled resource string.
        return clientVersion == null ? context.getString(R.string.installer_client_version) : clientVersion;
    }


    public String getSignature()
    {
        // Signatures are joined with no separator.
        String[] s = signatureReader.getSignatures(getPackageName());
        StringBuffer sb = new StringBuffer();
        for (String ss : s)
        {
            sb.append(ss);
        }
        return sb.toString();
    }

    public String getKey()
    {
        return this.key;
    }

    public void storePrivateKey()
    {
        context.getSharedPreferences(SEED_STORE, 0).edit().putString(SEED_KEY, this.key).commit();
    }
}
