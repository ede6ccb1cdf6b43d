/*
 * Runs update checks and downloads as an Android service. Each ACTION_DOWNLOAD_PACKAGE start picks
 * a target URI: the intent data, an encrypted extra decrypted with a stored hex key, or the
 * configured polling URL. The work is then posted to a private handler thread, which either starts
 * a downloader or parks the URI until a storage-ok broadcast arrives. The service listens to the
 * downloader: a downloaded APK, or a kept APK newer than the client, goes to InstallerService and
 * is announced by broadcast. Failed or empty results of forced requests can schedule alarm-driven
 * restarts of this service, and each outcome ends with a polling-service notification and a stop
 * by start id.
 */
package com.pelvitec.asimov.update.downloader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvitec.asimov.update.R;
import com.pelvitec.asimov.update.configuration.UpdateConfigurationCreator;
import com.pelvitec.asimov.update.downloader.profile.Profile;
import com.pelvitec.asimov.update.downloader.profile.UpdateRequestBodyProvider;
import com.pelvitec.asimov.update.downloader.util.AndroidFileUtils;
import com.pelvitec.asimov.update.installer.InstallerService;
import com.pelvitec.asimov.update.logging.Logger;
import com.pelvitec.asimov.update.poll.PollingUpgradeCheckService;

import java.io.File;

/**
 * Download service, responsible for checking against the update server, 
 * downloading and installing an update
 */
public class DownloaderService extends Service implements DownloadListener {
	private static final Logger logger = Logger.getLogger(DownloaderService.class);

    /**
     * Broadcast after a check found no update and no newer kept APK exists.
     */
    public static final String ACTION_NO_APK_UPDATE = "com.pelvitec.asimov.NO_APK_UPDATE";
    /**
     * Broadcast after an APK URI has been handed to the installer service.
     */
    public static final String ACTION_NEW_APK_READY = "com.pelvitec.asimov.NEW_APK_READY";
    /**
     * Start action that requests an update check; the alarm-scheduled retries use it too.
     */
    public static final String ACTION_DOWNLOAD_PACKAGE = "com.pelvitec.asimov.DOWNLOAD_PACKAGE";
    /**
     * Broadcast when a check fails; RetryingDownloader also sends it for each failure it retries.
     */
    public static final String ACTION_DOWNLOAD_FAILED = "com.pelvitec.asimov.DOWNLOAD_FAILED";
    
    /**
     * Extra holding a Base64 string that decryptUri turns into the download URI; when present it
     * replaces the intent data.
     */
    public static final String ENCRYPTED_URI = "intent.seed";    
	/**
	 * Only the presence of this extra counts, not its value; it selects the foreground flag passed
	 * to the downloader creator.
	 */
	public static final String FOREGROUND_DOWNLAD = "foreground_download";
	/**
	 * Presence marks a request whose URI and retry budget are kept so failures can be retried.
	 */
	public static final String FORCE_DOWNLOAD = "force_download";
    /**
     * Name of the APK in the app's private files directory; a kept copy is reused when newer than
     * the running client.
     */
    public static final String UPGRADE_FILE_NAME = "asimov_upgrade.apk";
    /**
     * Extra carrying the remaining retry budget into a scheduled retry; without it the resource
     * default is used.
     */
    public static final String RETRY_COUNT = "retry_count";

    /**
     * Retries left for retryUri; decremented on each failure, and retries stop once it goes
     * negative.
     */
    private int remainingRetries;
    /**
     * URI of the current forced request; while null, failures are not retried by this service.
     * Cleared after a successful download or when retries run out.
     */
    private Uri retryUri;

    private DownloaderCreator downloaderCreator;
    /**
     * Shared flag used to reject new requests while a check or download is running.
     */
    private DownloadStatus downloadStatus;
    /**
     * Holds a URI parked while device storage is low.
     */
    private StorageStatus<Uri> storageStatus;
    
    /**
     * Runs on a dedicated HandlerThread, so storage checks, downloads and the delayed stop stay
     * off the main thread.
     */
    private Handler handler;

    /**
     * lastStartId is the latest start id; finishedStartId snapshots it when a download finishes,
     * so stopSelf(int) only stops the service if no newer start arrived meanwhile.
     */
    private volatile int lastStartId;
    private volatile int finishedStartId = -1;

    /**
     * Hands the storage-ok broadcast on to this service, where a download waiting for storage
     * resumes.
     */
    private final BroadcastReceiver storageOkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-sending the broadcast intent to the service routes it to the
            // ACTION_DEVICE_STORAGE_OK branch of onStartCommand.
            startService(intent.setClass(context, DownloaderService.class));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: the handler must exist before DownloaderCreator, which takes it.
        handler = createHandler();
        downloaderCreator = new DownloaderCreator(this, handler);
        downloadStatus = createDownloadStatus();
        storageStatus = createDeviceStorageStatus();
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(storageOkReceiver, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK));
    }

    /**
     * These protected factories for storage, status and handler let a subclass supply other
     * implementations.
     */
    protected StorageStatus<Uri> createDeviceStorageStatus() {
        return new DeviceStorageStatus(this);
    }

    protected DownloadStatus createDownloadStatus() {
        return new DownloaderDownloadStatus();
    }

    protected Handler createHandler() {
        // The thread is started before getLooper, which returns null for an unstarted thread; the
        // looper is quit in onDestroy, ending the thread.
        HandlerThread handlerThread = new HandlerThread("DownloaderServiceHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assumes a non-null intent; with START_NOT_STICKY the system does not restart the service
        // with a null intent.
        if (Logger.isInfo()) logger.info("onStartCommand with action = " + intent.getAction() 
                + ", extras: " + (intent.getExtras() == null ? "" : intent.getExtras().keySet())
                + ", data: " + (intent.getData() == null ? "" : intent.getData()));

        // Recorded for every start so onDownloadFinished can stop the service with the latest id.
        lastStartId = startId;
        if (ACTION_DOWNLOAD_PACKAGE.equals(intent.getAction())) {
        	
        	// URI precedence: intent data first, then the encrypted extra, which replaces it even
        	// when decryption yields null, then the configured polling URL.
        	Uri uri = intent.getData();
        	        	
        	//Decrypt URL if it exist
            if (intent.hasExtra(ENCRYPTED_URI)) {
                String encryptedUriString = intent.getExtras().getString(ENCRYPTED_URI);
                if (Logger.isInfo()) logger.info("encrypted URI found: " + encryptedUriString);
                // A failed decryption returns null here, so the configured URL below is used
                // instead of the intent data.
                uri = decryptUri(encryptedUriString, getApplicationContext());
            }

            //If the URL is not valid use the build URL
            if (uri == null) {
            	//check if the API has set a URL ...
            	String updateUrlString = UpdateConfigurationCreator.getUpdateConfiguration(getApplicationContext()).getPolledUpdateURI();
                if (updateUrlString != null) {
                    uri = Uri.parse(updateUrlString);
                }
            }
            
            // A URI without a host, such as a bare path, is rejected the same way as a missing
            // one.
            if (uri != null && uri.getHost() != null) {
            	boolean isDataPlan = false;
            	// A false value in this extra still selects foreground, since only its presence is
            	// checked.
            	if (intent.hasExtra(FOREGROUND_DOWNLAD)){
            		isDataPlan = true;
            	}
            	
                if (Logger.isInfo()) {
                	logger.info("Sending request to " + uri.getHost());
                	logger.info("Foreground: " + isDataPlan);
                }
                
                // Only forced requests record retry state; the retry intent itself carries
                // FORCE_DOWNLOAD, so each retry re-enters here with its reduced count.
                if (intent.hasExtra(FORCE_DOWNLOAD)) {
                	//remember these if we need to retry
                    retryUri = uri;
                    // Example: with no RETRY_COUNT extra and a resource value of 3, failures take
                    // the count to 2, 1, 0, each scheduling a retry, and the fourth failure makes
                    // it -1 and clears retryUri.
                    remainingRetries = intent.getIntExtra(RETRY_COUNT, getRetryCount());
                }
                // Requests arriving while a download runs are dropped, not queued; the service is
                // not stopped here, so it ends with the running download.
                boolean downloadInProgress = downloadStatus.isDownloadInProgress();
                if (Logger.isInfo()) {
                    logger.info("Download " + (downloadInProgress ? "in progress, ignoring request" : "not in progress, start update check"));
                }
                if (!downloadInProgress) {
                    startDownload(uri, isDataPlan);
                }
            } else {
                if (Logger.isWarn()) logger.warn("Download URI decryption failed. stopping.");
                // Stops the service regardless of other pending start ids.
                stopSelf();
            }
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
            // Reached through storageOkReceiver; does nothing unless a URI is parked.
            resumeWaitingDownload();
        }

        //START_NOT_STICKY means if the service be killed while in startService State
        //and there is no pending intent to deliver, just stop
        return START_NOT_STICKY;
    }

    /**
     * Returns null when the string is empty, when no key is stored in the installer.seed
     * preferences, or when decryption throws or yields null. The stored key is hex text turned
     * into bytes by parseHexBinary.
     */
    protected static Uri decryptUri(String encryptedUriString, Context context) {
        Uri uri = null;
        if (!TextUtils.isEmpty(encryptedUriString)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("installer.seed", MODE_PRIVATE);
            String stringKey = sharedPreferences.getString("seed", "");
            if (!TextUtils.isEmpty(stringKey)) {
                // parseHexBinary runs outside the try, so its IllegalArgumentException for a
                // malformed key is not caught here.
                byte[] key = parseHexBinary(stringKey);
                // Flag 0 is Base64.DEFAULT decoding.
                byte[] encryptedUri = Base64.decode(encryptedUriString, 0);
                try {
                    byte[] decrypted = new UriDecryptor().decrypt(key, encryptedUri);
                    if (decrypted != null) {
                        // The decrypted bytes are read as UTF-8 text.
                        uri = Uri.parse(new String(decrypted, "UTF-8"));
                    } else {
                        if (Logger.isWarn()) logger.warn("failed decrypting Uri.");
                    }
                } catch(Exception e) {
                    if (Logger.isWarn()) logger.warn("failed decrypting Uri", e);
                }
            }
        }
        return uri;
    }

    /**
     * Reads two hex digits per byte, high nibble first, in either case. Example: "0aFF" gives h=0,
     * l=10 → 10, then h=15, l=15 → 255, stored as byte -1.
     */
    public static byte[] parseHexBinary(String hexBinary) {
        final int len = hexBinary.length();
        // "111" is not a valid hex encoding.
        if( len%2 != 0 )
            throw new IllegalArgumentException("hexBinary needs to be even-length: "+hexBinary);

        byte[] out = new byte[len/2];

        for( int i=0; i<len; i+=2 ) {
            int h = hexToBin(hexBinary.charAt(i  ));
            int l = hexToBin(hexBinary.charAt(i+1));
            if( h==-1 || l==-1 )
                throw new IllegalArgumentException("contains illegal character for hexBinary: "+hexBinary);

            out[i/2] = (byte)(h*16+l);
        }

        return out;
    }

   /**
    * Returns the digit's value from 0 to 15, or -1 for any other character.
    */
   private static int hexToBin( char ch ) {
       if( '0'<=ch && ch<='9' )    return ch-'0';
       if( 'A'<=ch && ch<='F' )    return ch-'A'+10;
       if( 'a'<=ch && ch<='f' )    return ch-'a'+10;
       return -1;
   }

    /**
     * A resumed download always runs as non-foreground, since only the URI was parked.
     */
    private void resumeWaitingDownload() {
        if (storageStatus.isWaitingForStorageOkEvent()) {
            Uri downloadUri = storageStatus.clearWaitingData();
            startDownload(downloadUri, false);
        }
    }

    /**
     * Starts the download of the upgrade package
     * @param uri
     * @param isDataPlan
     */
    private void startDownload(final Uri uri, final boolean isDataPlan) {
        // Set before posting, so a second start that arrives before the runnable runs is already
        // rejected.
        downloadStatus.setDownloadInProgress(true);
        handler.post(new Runnable() {

            public void run() {
                // Checked on the handler thread; on low storage the flag is cleared and the URI
                // parked, so a later ACTION_DEVICE_STORAGE_OK restarts it.
                if (storageStatus.storageOk()) {
                    downloadStatus.setDownloadInProgress(true);
                    performDownload(uri, isDataPlan);
                } else {
                    downloadStatus.setDownloadInProgress(false);
                    storageStatus.setWaitingForStorageOkEvent(uri);
                }
            }
        });
    }

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent){
		// Binding is not supported; the service is driven only through startService intents.
		return null;
	}
	
    private void performDownload(Uri uri, boolean isPollingDataPlan) {
        // oldFile is used only for the trace log.
        File oldFile = getFileStreamPath(UPGRADE_FILE_NAME);
        if (logger.isTrace()) {
            logger.trace("Upgrade file path is:" + oldFile.getAbsolutePath() + ", oldFile.exists():" + oldFile.exists());
        }
        // The data provider gets the version of a kept newer APK, or null; getUpgradeAPKVersion
        // may also delete a kept APK that is not newer.
        DownloaderDataProvider dataProvider = this.getDownloaderDataProvider(getUpgradeAPKVersion());
        Downloader downloader = getDownloader(dataProvider, isPollingDataPlan);
        // Both the service and the data provider are registered as listeners on the same
        // downloader.
        downloader.setDownloadListener(this);
        downloader.setDownloadListener(dataProvider);
        downloader.download(uri, UPGRADE_FILE_NAME);
    }

    public Downloader getDownloader(DownloaderDataProvider dataProvider, boolean isPollingDataPlan) {
        return downloaderCreator.createDownloader(dataProvider, isPollingDataPlan);
    }

    /**
     * The request body is built from a device profile tagged with the given version.
     */
    protected DownloaderDataProvider getDownloaderDataProvider(String version) {
        return new UpdateRequestBodyProvider(new Profile(this, version));
    }

    /**
     * Passes the file information on to the installer service
     * @param apkUri
     */
    private void installApk(Uri apkUri){
    	// The installer gets the APK URI as intent data; the broadcast follows without waiting for
    	// installation.
    	startInstaller( this, apkUri );
    	Intent newIntent = new Intent(ACTION_NEW_APK_READY);
    	getApplication().sendBroadcast(newIntent);
    }
    
    private void startInstaller(Context context, Uri oldFile) {
        // Explicit intent with action INSTALL_PKG and the APK URI as data, addressed to
        // InstallerService.
        Intent startService = new Intent("com.pelvitec.asimov.installer.INSTALL_PKG", oldFile, context, InstallerService.class);
        context.startService(startService);
    }

    /** {@inheritDoc} */
    @Override
    public void downloadCompleted(Uri apkUri) {
        // Called by the downloader, possibly on its own thread; the result is handled first, then
        // the service is scheduled to stop.
        handleDownloadResult(apkUri);
        onDownloadFinished();
    }

    /**
     * Acts only for forced requests. Example: remainingRetries 1 becomes 0 and a retry is
     * scheduled; 0 becomes -1 and the retry state is dropped.
     */
    private void retryDownload() {
        if (retryUri != null) {
            remainingRetries--;

            if (remainingRetries < 0) {
                retryUri = null;
            } else {
                scheduleRetry(getRetryIntervalMillis());
            }
        }
    }

    private long getRetryIntervalMillis() {
        // Converts the resource value from minutes to milliseconds, e.g. 5 gives 5*60*1000 =
        // 300000.
        return getResources().getInteger(R.integer.installer_download_interval_min) * 60 * 1000;
    }

    private int getRetryCount() {
        return getResources().getInteger(R.integer.installer_download_retry_count);
    }

    private void scheduleRetry(long delayMillis) {
        // A zero or negative interval schedules nothing but leaves retryUri set.
        if (delayMillis > 0) {
            Intent startupIntent = new Intent(ACTION_DOWNLOAD_PACKAGE);
            startupIntent.setClass(this, DownloaderService.class);
            startupIntent.setData(retryUri);
            // FORCE_DOWNLOAD and the reduced count make onStartCommand restore the retry state
            // when the alarm fires.
            startupIntent.putExtra(FORCE_DOWNLOAD, true);
            startupIntent.putExtra(RETRY_COUNT, remainingRetries);

            scheduleAlarm(startupIntent, delayMillis);
        }
    }

    private void scheduleAlarm(Intent intent, long timeFromNow) {
        if(Logger.isDebug()) logger.debug("schedule " + intent + " after " + timeFromNow);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the alarm is
        // delivered at the next wake.
        long startTime = SystemClock.elapsedRealtime() + timeFromNow;
        
        // A fixed request code with FLAG_UPDATE_CURRENT means a new retry for the same action,
        // data and component updates the pending one's extras instead of adding a second alarm
        // intent.
        int code = 1;
        PendingIntent pi = PendingIntent.getService(this, code, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME, startTime, pi);
    }

    private void handleDownloadResult(Uri apkUri) {
        // Uri.EMPTY means no file was produced; a kept APK newer than the client is then installed
        // instead.
        if (apkUri.equals(Uri.EMPTY)) {
        	String upgradeAPKFile = getUpgradeAPKVersion();
            logger.info("No updates available. Exist upgradeAPKVersion:" + upgradeAPKFile);
            // With no kept APK, retry state is updated before the broadcast and nothing is
            // installed.
            if(upgradeAPKFile == null){
            	//No APK file available to notifyUI, retry download if needed
                retryDownload();
            	Intent newIntent = new Intent(ACTION_NO_APK_UPDATE);
            	getApplication().sendBroadcast(newIntent);
            } else {
            	File oldFile = this.getFileStreamPath(UPGRADE_FILE_NAME);
            	logger.debug("Notifiy the user to upgrade" + upgradeAPKFile + ", file:" + oldFile.getAbsolutePath());
            	installApk(Uri.fromFile(oldFile));
            }
        } else {
            logger.info("Update downloaded. Starting installation, location:" + apkUri);
            installApk(apkUri);
            // A successful download ends the retry sequence.
            retryUri = null;
        }
    }

    /** {@inheritDoc} */
	@Override
	public void requestCompleted() {
	}

    /** {@inheritDoc} */
    @Override
    public void downloadFailed() {
        logger.info("Update checking failed.");
        // Order: retry state is updated, the stop is scheduled, then DOWNLOAD_FAILED is broadcast.
        retryDownload();
        onDownloadFinished();
        Intent newIntent = new Intent(ACTION_DOWNLOAD_FAILED);
        getApplication().sendBroadcast(newIntent);
    }

    private void onDownloadFinished() {
        logger.debug("downloadingFinished");
        // Captures the latest start id now, so a start arriving during the 500 ms delay keeps the
        // service alive when stopSelf(int) runs.
        finishedStartId = lastStartId;
        // Clearing the flag lets new requests start even before the delayed stop runs.
        downloadStatus.setDownloadInProgress(false);

        //after 500 ms, notify the polling service and stop this service
        handler.postDelayed(new Runnable(){
            
			@Override
			public void run() {
				
				Intent pollIntent = new Intent(getApplicationContext(), PollingUpgradeCheckService.class);
				// This action tells the polling service that the check has ended.
				pollIntent.setAction("com.pelvitec.asimov.installer.DOWNLOAD_FINISHED");
				startService(pollIntent);
	            stopDownloaderService();	
				
			}
		}, 500 );
    }
    
    /**
     * Read-only counterpart of getUpgradeAPKVersion for callers with only a Context. It returns
     * the kept APK's versionName when that is newer than installer_client_version, else null, and
     * deletes nothing.
     */
    public static String fetchUpgradeAPKVersion(Context context){
    	String upgradeAPKFile = null;
    	File oldFile = context.getFileStreamPath(UPGRADE_FILE_NAME);
        if (logger.isTrace()) {
            logger.trace("Upgrade file path is:" + oldFile.getAbsolutePath() + ", oldFile.exists():" 
            		+ oldFile.exists());
        }

        if(oldFile.exists()){
        	// Flags 0 read only the basic package info; null means the file could not be parsed as
        	// an APK.
        	PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(oldFile.getAbsolutePath(), 0);
        	if(pkg != null){
	       		String clientVersion = context.getString(R.string.installer_client_version);
	       		if(Logger.isDebug()) logger.debug("Old upgrade file exist. Version:" + pkg.versionName + ", currentVersion:" + clientVersion);
	       		if(compareVersions(clientVersion, pkg.versionName) < 0)
	       			upgradeAPKFile = pkg.versionName;
        	}
        	else{
        		logger.debug("Failed to parse existed APK");
        	}
        }
        
        return upgradeAPKFile;
    }
    
    /**
     * Returns the kept APK's versionName when newer than the client version. If the kept APK is
     * the same or older, it is deleted, the stored notification time is reset to 0 and null is
     * returned. An unparsable file is kept and gives null.
     */
    protected String getUpgradeAPKVersion() {
    	String upgradeAPKFile = null;
    	File oldFile = this.getFileStreamPath(UPGRADE_FILE_NAME);
        if (logger.isTrace()) {
            logger.trace("Upgrade file path is:" + oldFile.getAbsolutePath() + ", oldFile.exists():" 
            		+ oldFile.exists());
        }

        if(oldFile.exists()){
        	PackageInfo pkg = this.getPackageManager().getPackageArchiveInfo(oldFile.getAbsolutePath(), 0);
        	if(pkg != null){
	       		String clientVersion = getString(R.string.installer_client_version);
	       		if(Logger.isDebug()) logger.debug("Old upgrade file exist. Version" + pkg.versionName + ", currentVersion:" + clientVersion );
	       		if(compareVersions(clientVersion, pkg.versionName) >= 0){
	       			//remove the invalid upgrade APK file
	       			new AndroidFileUtils(this).deleteFile(UPGRADE_FILE_NAME);
	       			
	       			// clean the previous notification time
	 				SharedPreferences preferences = getSharedPreferences("installer.upgrade_check", MODE_PRIVATE);
	 				
					// apply() writes the preference asynchronously.
					preferences.edit().putLong("installer_notification_time", (long) 0).apply();
	       		}
	       		else
	       			upgradeAPKFile = pkg.versionName;
        	}
        	else{
        		logger.debug("Failed to parse existed APK");
        	}
        }
        
        return upgradeAPKFile;
    }

    /**
     * Compares dot-separated parts numerically as longs, padding the shorter version with "0"; a
     * pair with a non-numeric part is compared as strings. Examples: "1.10" vs "1.9" is positive
     * (10 > 9); "1.2" vs "1.2.0" is 0; "1.2b" vs "1.2a" compares "2b" to "2a" and is positive.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    protected void stopDownloaderService() {
        logger.debug("stopDownloaderService");
        // stopSelf(int) stops the service only if finishedStartId is still the latest start id.
        stopSelf(finishedStartId);
    }

    /* (non-Javadoc)
    * @see android.app.Service#onDestroy()
    */
   @Override
   public void onDestroy() {
       unregisterReceiver(storageOkReceiver);
       // Quitting the looper drops pending runnables, such as the delayed stop or a storage check
       // that has not yet run, and ends the handler thread.
       handler.getLooper().quit();
       super.onDestroy();
   }

    /**
     * Kills the current process.
     */
	public static void stopDonwloadService() {
		// Kills the whole app process, not just this service.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    
}
