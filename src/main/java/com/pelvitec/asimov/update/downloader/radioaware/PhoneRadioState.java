/*
 * Answers connectivity questions from system services at the moment of each call: whether the
 * active network is something other than Wi-Fi, and whether telephony reports any data activity.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class PhoneRadioState implements RadioState {

    private Context mContext;

    public PhoneRadioState(Context context) {
        mContext = context;
    }

    @Override
    public boolean isInMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives false. Any non-Wi-Fi type, not only cellular, counts as mobile.
        return activeNetwork != null ? activeNetwork.getType() != ConnectivityManager.TYPE_WIFI : false;
    }

    @Override
    public boolean isDataActive() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDataActivity() != TelephonyManager.DATA_ACTIVITY_NONE;
    }
}
