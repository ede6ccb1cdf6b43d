/*
 * Offers a downloaded update to the user instead of installing it silently. When the file exists
 * and enough time has passed since the last offer, it posts a notification that opens the system
 * installer, broadcasts the path with an OC_UPGRADE action and records the time. The interval
 * comes from a resource given in minutes and is converted to milliseconds in the constructor. The
 * last time lives in a private shared-preferences file, so throttling carries across restarts. A
 * missing file, or a call within the interval, only logs.
 */
package com.pelvitec.asimov.update.installer.packageinstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.pelvitec.asimov.update.R;
import com.pelvitec.asimov.update.logging.Logger;
import com.pelvitec.vpnui.util.APKUpdateHelper;

import java.io.File;

class SystemInstaller implements BinaryInstaller
{
	private static final Logger LOGGER = Logger.getLogger(SystemInstaller.class);
	private static final int NOTIFICATION_ID = 1100;

	private Context mContext;
	private long minNotifIntervel;

	public SystemInstaller(Context context)
	{
	    mContext = context;
	    // A resource value of 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
	    minNotifIntervel = context.getResources().getInteger(R.integer.installer_upgrade_notification_interval_min) * 60 * 1000;
	}

	@Override
	public void installPackage(Uri file)
	{
		file.getScheme();
		String path = file.getPath();

		File oldFile = new File(path);
		LOGGER.info("Update downloaded. Starting installation:" + path + ", upgrade file path is:" + oldFile.getAbsolutePath() + 
			", oldFile.exists():" + oldFile.exists());

		if(oldFile.exists())
		{
		    // The default of 0 means the first call passes the interval check, because the current
		    // time minus 0 is far larger than any interval.
		    long lastTime = mContext.getSharedPreferences("installer.upgrade_check", Context.MODE_PRIVATE).getLong("installer_notification_time", 0);
		    long nowTime = System.currentTimeMillis();
		    
		    if (nowTime - lastTime >= minNotifIntervel)
		    {
				createPersistentNotification(mContext, oldFile.getAbsolutePath());
			
				Intent intent = new Intent("android.intent.action.OC_UPGRADE");
			    intent.putExtra("key_apk_path", oldFile.getAbsolutePath());
				mContext.sendBroadcast(intent);
				// The time is stored only after the notification and the broadcast, and it uses a
				// fresh clock reading rather than nowTime.
				mContext.getSharedPreferences("installer.upgrade_check", Context.MODE_PRIVATE).edit().putLong("installer_notification_time", System.currentTimeMillis()).apply();
		    }
		    else
		    {
		    	LOGGER.debug("Past time from last notification is " + (nowTime - lastTime) + " is < minNotifIntervel " + minNotifIntervel);
		    }
		        
		}
	}

    /**
     * Tapping the notification opens a VIEW of the file, through the app's file provider, as an
     * APK, and auto-cancel removes it afterwards.
     */
    public static void createPersistentNotification(Context context, String absolutePath)
    {

        Notification notification;
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.upgrade_notification_title));
        builder.setContentText(context.getString(R.string.upgrade_notification_content));
        LOGGER.debug("Invoke system install to install upgraded OC client " + absolutePath);
        // The file is shared as a content URI through the app's FileProvider authority, and the
        // read-grant flag lets the installer activity open it. getUriForFile throws
        // IllegalArgumentException if the file is not under a path configured for that provider.
        final Intent installIntent = new Intent("android.intent.action.VIEW").setDataAndType(FileProvider.getUriForFile(context,
                APKUpdateHelper.FILE_PROVIDER, new File(absolutePath)), "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        builder.setContentIntent(PendingIntent.getActivity(context, 1, installIntent, 335544320));
        builder.setTicker(context.getString(R.string.upgrade_notification_ticker));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
        builder.setSmallIcon(R.drawable.logo_simple);

        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A single fixed id means each call replaces any earlier upgrade notification rather than
        // adding another one.
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

}
