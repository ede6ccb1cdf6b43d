package com.pelvitec.asimov.easylist;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelvitec.asimov.R;
import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.JobCheckService;
import com.pelvitec.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the filter lists of one kind (easylist.cfg and its .esy files) up to date with the list
 * server. It posts the lists it holds (id and version) to the server, which answers with the
 * current list config; each list whose version changed is downloaded to its .tmp file, checked
 * against its MD5 and moved in place, and the engine reloads the lists of the type. A list that fails its check
 * keeps its old file and version. JobCheckService runs it on start (RUN), on its alarm and on a
 * forced sync.
 */
public class EasyListSyncService extends JobCheckService {
    private static final Logger logger = Logger.getLogger(EasyListSyncService.class);

    public static final String ACTION_EASYLIST_CHECK_TIMER = "com.pelvitec.asimov.easylist.CHECK_TIMER";
    public static final String ACTION_FORCE_SYNC = "com.pelvitec.asimov.easylist.FORCE_SYNC";
    /** Engine preference that overrides the list server address of R.string.easylist_server_url. */
    public static final String KEY_EASYLIST_SERVER_URL = "easylist_server_url";

    private static final int HTTP_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);
    private static final long RETRY_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);
    /** Engine preference: how long after a sync the next one is due (the sync settings screen sets it). */
    private static final String KEY_CHECK_INTERVAL = "easylist_check_interval";

    protected int listType = EasyListUtil.LIST_TYPE_EASY_LIST;

    public EasyListSyncService() {
        super("EasyListSyncService");
    }

    protected EasyListSyncService(String name) {
        super(name);
    }

    public static void triggerSyncCheck(Context context) {
        context.startService(new Intent(ACTION_RUN, null, context, EasyListSyncService.class));
    }

    /** Syncs now, whenever the last sync was. */
    public static void triggerForceSync(Context context) {
        context.startService(new Intent(ACTION_FORCE_SYNC, null, context, EasyListSyncService.class));
    }

    /** How long after a sync the next one is due. */
    public void setCheckInterval(long ms) {
        EnginePreferenceProvider.getInstance().putLongPreference(KEY_CHECK_INTERVAL, ms);
    }

    private static long getCheckInterval() {
        return EnginePreferenceProvider.getInstance().getLongPreference(KEY_CHECK_INTERVAL, TimeUnit.DAYS.toMillis(1));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_FORCE_SYNC.equals(intent.getAction())) {
            startJob();
        } else {
            super.onHandleIntent(intent);
        }
    }

    @Override
    protected String getCheckAction() {
        return ACTION_EASYLIST_CHECK_TIMER;
    }

    @Override
    protected String getLastJobTimeKey() {
        return "last_easylist_check_time";
    }

    @Override
    protected String getPendingKey() {
        return "easylist_check_pending";
    }

    @Override
    protected long getNextRunTime(long lastCheckTime) {
        return lastCheckTime + getCheckInterval();
    }

    @Override
    protected long getNextRetryTime(long lastCheckTime) {
        return lastCheckTime + RETRY_INTERVAL_MS;
    }

    @Override
    protected long getMinimalJobInterval() {
        return getCheckInterval();
    }

    protected String getLocalEasyListConfigPath() {
        return Configuration.getAdsEasylistConfigPath();
    }

    protected String getListQueryType() {
        return "Easylist";
    }

    protected void finishJob() {
        this.startService(new Intent(ACTION_FINISHED, null, this, EasyListSyncService.class));
    }

    @Override
    protected void runJob() {
        String serverUrl = EnginePreferenceProvider.getInstance().getStringPreference(KEY_EASYLIST_SERVER_URL,
                getString(R.string.easylist_server_url));
        try {
            if (sync(serverUrl)) {
                finishJob();
                return;
            }
        } catch (Exception e) {
            logger.error("Easylist sync with " + serverUrl + " failed", e);
        }
        startService(new Intent(ACTION_FAILED, null, this, getClass()));
    }

    /**
     * Returns true when every list is up to date.
     */
    private boolean sync(String serverUrl) throws Exception {
        String configPath = getLocalEasyListConfigPath();
        EasyListUtil.lockEasyList(EasyListUtil.LOCK_TYPE_READ);
        EasyListConfig localConfig = EasyListUtil.getLocalEasyListConfig(configPath);
        EasyListUtil.unLockEasyList(EasyListUtil.LOCK_TYPE_READ);
        if (localConfig == null) {
            localConfig = new EasyListConfig();
        }

        EasyListConfigRequest request = new EasyListConfigRequest();
        for (EasyListItem item : localConfig.getEasylists()) {
            request.addEasyList(new EasyListRequestItem(item.getId(), item.getVersion()));
        }
        URL configUrl = new URL(serverUrl + "?type=" + URLEncoder.encode(getListQueryType(), "UTF-8"));
        EasyListConfig remoteConfig = postConfigRequest(configUrl, new Gson().toJson(request));
        if (remoteConfig == null || remoteConfig.getStatus() != 0 || remoteConfig.getEasylists() == null) {
            logger.error("Bad easylist config from " + configUrl + ": " + remoteConfig);
            return false;
        }

        boolean allSynced = true;
        List<EasyListItem> changedItems = new ArrayList<EasyListItem>();
        EasyListConfig newConfig = new EasyListConfig();
        newConfig.setStatus(remoteConfig.getStatus());
        for (EasyListItem remote : remoteConfig.getEasylists()) {
            EasyListItem local = localConfig.getItem(remote.getId());
            remote.setActive(local != null ? local.isActive() : remote.isDefault());
            String fileName = remote.getFileName() != null ? remote.getFileName() : remote.getId();
            String path = Configuration.getAdsEasylistFile(fileName);
            if (local != null && remote.getVersion() != null && remote.getVersion().equals(local.getVersion())
                    && new File(path).exists()) {
                newConfig.addEasyList(remote);
                continue;
            }
            String tmpPath = Configuration.getAdsEasylistTempFile(fileName);
            if (download(new URL(configUrl, remote.getUrl()), tmpPath) && EasyListUtil.checkSingleFile(tmpPath, remote.getMd5(), true)) {
                EasyListUtil.lockEasyList(EasyListUtil.LOCK_TYPE_WRITE);
                boolean moved = new File(tmpPath).renameTo(new File(path));
                EasyListUtil.unLockEasyList(EasyListUtil.LOCK_TYPE_WRITE);
                if (moved) {
                    logger.info("Easylist " + remote.getId() + " updated to version " + remote.getVersion());
                    newConfig.addEasyList(remote);
                    changedItems.add(remote);
                    continue;
                }
            } else {
                logger.error("Easylist " + remote.getId() + " rejected: download failed or MD5 mismatch");
            }
            new File(tmpPath).delete();
            allSynced = false;
            if (local != null) {
                newConfig.addEasyList(local);
            }
        }
        // lists the server no longer names stay as they are
        for (EasyListItem local : localConfig.getEasylists()) {
            if (newConfig.getItem(local.getId()) == null) {
                newConfig.addEasyList(local);
            }
        }

        EasyListUtil.lockEasyList(EasyListUtil.LOCK_TYPE_WRITE);
        EasyListUtil.saveEasyListConfig(newConfig, configPath);
        EasyListUtil.unLockEasyList(EasyListUtil.LOCK_TYPE_WRITE);

        if (!changedItems.isEmpty()) {
            EnginePreferenceProvider.getInstance().setLastEasylistUpdateTime(System.currentTimeMillis());
            // the engine reloads the lists of this type
            if (OCEngine.isOCEngineStarted()) {
                OCEngine.notifyAllEasylistUpdate(listType);
            }
        }
        return allSynced;
    }

    private static EasyListConfig postConfigRequest(URL url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logger.error("Easylist config request answered " + connection.getResponseCode());
                return null;
            }
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return new Gson().fromJson(reader, EasyListConfig.class);
            } finally {
                IOUtils.safeClose(reader);
            }
        } finally {
            IOUtils.safeClose(connection);
        }
    }

    private static boolean download(URL url, String path) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logger.error("Download of " + url + " answered " + connection.getResponseCode());
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(path);
            IOUtils.transfer(in, out, new byte[8192]);
            return true;
        } catch (Exception e) {
            logger.error("Download of " + url + " failed", e);
            return false;
        } finally {
            IOUtils.safeClose(in);
            IOUtils.safeClose(out);
            IOUtils.safeClose(connection);
        }
    }
}
