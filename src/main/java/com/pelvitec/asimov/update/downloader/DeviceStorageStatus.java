/*
 * Reports whether device storage is low, and stores the URI of a download waiting for storage to
 * recover in private SharedPreferences, so the pending request survives a process restart.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;

public class DeviceStorageStatus implements StorageStatus <Uri>
{
    private static final String PREFERENCE_KEY_DOWNLOADER_WAITING_DATA = "dowloader_waiting_data";
    private static final String SHARED_PREFERENCES_NAME = "downloader_storage_preferences";

    private Context context;

    public DeviceStorageStatus(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean storageOk()
    {
        IntentFilter deviceStorageFilter = new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW");
        // Registering a null receiver just returns the current sticky low-storage broadcast, or
        // null when none is sticky, which means storage is ok.
        Intent intent = context.registerReceiver(null, deviceStorageFilter);

        return intent == null;
    }

    @Override
    public void setWaitingForStorageOkEvent(Uri data)
    {
        // data must be non-null; commit writes synchronously before returning.
        getPreferences().edit().putString(PREFERENCE_KEY_DOWNLOADER_WAITING_DATA, data.toString()).commit();
    }

    @Override
    public boolean isWaitingForStorageOkEvent()
    {
        return getPreferences().getString(PREFERENCE_KEY_DOWNLOADER_WAITING_DATA, null) != null;
    }

    @Override
    public Uri clearWaitingData()
    {
        // With nothing stored, the fallback string is parsed instead. The value is read before the
        // key is removed.
        Uri fromWhere = Uri.parse(getPreferences().getString(PREFERENCE_KEY_DOWNLOADER_WAITING_DATA, "IncorrectData"));
        getPreferences().edit().remove(PREFERENCE_KEY_DOWNLOADER_WAITING_DATA).commit();
        return fromWhere;
    }

    protected SharedPreferences getPreferences()
    {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}
