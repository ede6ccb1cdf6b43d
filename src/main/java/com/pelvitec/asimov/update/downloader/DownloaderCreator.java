/*
 * Assembles the layered downloader used for update downloads from the update configuration and
 * phone services. Each createDownloader call wraps a new BasicDownloader in an optional roaming
 * check, then radio-activity tracking, then retrying. It returns the retrying layer with its
 * foreground flag set.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pelvitec.asimov.update.configuration.UpdateConfiguration;
import com.pelvitec.asimov.update.configuration.UpdateConfigurationCreator;
import com.pelvitec.asimov.update.downloader.radioaware.DataActivityListener;
import com.pelvitec.asimov.update.downloader.radioaware.DataActivityTracker;
import com.pelvitec.asimov.update.downloader.radioaware.DataActivityTrackerImpl;
import com.pelvitec.asimov.update.downloader.radioaware.PhoneRadioState;
import com.pelvitec.asimov.update.downloader.radioaware.RadioAwareDownloader;
import com.pelvitec.asimov.update.downloader.radioaware.RadioDataActivityListener;
import com.pelvitec.asimov.update.downloader.radioaware.RadioState;
import com.pelvitec.asimov.update.downloader.roamingaware.PhoneRoamingState;
import com.pelvitec.asimov.update.downloader.roamingaware.RoamingAwareDownloader;
import com.pelvitec.asimov.update.downloader.roamingaware.RoamingState;
import com.pelvitec.asimov.update.downloader.util.AlarmService;
import com.pelvitec.asimov.update.downloader.util.AndroidAlarmService;

public class DownloaderCreator
{
	private final Context context;
    private final UpdateConfiguration configuration;
	private final Handler handler;
	public DownloaderCreator(Context context, Handler handler)
	{
		this.context = context;
        // The configuration is created once here; each createDownloader call reads its roaming
        // setting through the cache.
        configuration = UpdateConfigurationCreator.getUpdateConfiguration(context);	
        this.handler = handler;
    }
	
    public Downloader createDownloader(DownloaderDataProvider downloaderDataProvider, boolean isForeground)
    {
        BasicDownloader basicDownloader = new BasicDownloader(context, downloaderDataProvider);
        ListenableDownloader roamingDownloader;
        // The roaming wrapper is added only when upgrade in roaming is disabled. False gives
        // Retrying(RadioAware(RoamingAware(Basic))), and true gives Retrying(RadioAware(Basic)).
        if(!configuration.isUpgradeInRoaming()){
        	roamingDownloader =  new RoamingAwareDownloader(basicDownloader,
        			createRoamingState());
        }else{
        	roamingDownloader = basicDownloader;
        }

		// RadioAwareDownloader also receives the configuration, plus its own alarm service,
		// separate from the one the retrying layer gets.
		RadioAwareDownloader radioTrackingDownloader = new RadioAwareDownloader(roamingDownloader,
				createAndroidAlarmService(), createRadioState(),
				createDataActivityListener(), configuration);

        RetryingDownloader retryningDownloader = new RetryingDownloader(radioTrackingDownloader, createAndroidAlarmService(), context);
        // The foreground flag is set on the outermost layer only.
        retryningDownloader.setForeground(isForeground);
        return retryningDownloader;
    }

    private RadioState createRadioState()
    {
        return new PhoneRadioState(context);
    }

    private DataActivityListener createDataActivityListener()
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Pairs the telephony service with a data activity tracker built through the overridable
        // factory below.
        return new RadioDataActivityListener(telephonyManager, createDataActivityTracker(context));
    }

    protected DataActivityTracker createDataActivityTracker(Context context) {
        return new DataActivityTrackerImpl(context);
    }

    /**
     * Protected factories let a subclass substitute the alarm service or the activity tracker;
     * alarms get the creator's handler.
     */
    protected AlarmService createAndroidAlarmService() {
        return new AndroidAlarmService(context, handler);
    }

    private RoamingState createRoamingState() {
        return new PhoneRoamingState(context);
    }
}
