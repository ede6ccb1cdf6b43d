/*
 * Reuses the easylist sync service for the privacy list by setting listType to the privacy type
 * and overriding the hooks that give its timer action, key strings, config path and query type.
 * triggerSyncCheck starts it with the job RUN action, and finishJob starts it again with the job
 * FINISHED action.
 */
package com.pelvitec.asimov.easylist;

import android.content.Context;
import android.content.Intent;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.util.Logger;

public class PrivacyListSyncService extends EasyListSyncService {
    private static final Logger logger = Logger.getLogger(PrivacyListSyncService.class);
    public static final String ACTION_PRIVACY_CHECK_TIMER = "com.pelvitec.asimov.privacy.CHECK_TIMER";

    public PrivacyListSyncService() {
        super("PrivacyListSyncService");
        this.listType = EasyListUtil.LIST_TYPE_PRIVACY_LIST;
    }

    public static void triggerSyncCheck(Context context) {
        context.startService(new Intent("com.pelvitec.asimov.job.RUN", null, context, PrivacyListSyncService.class));
    }

    protected String getCheckAction() {
        // Returns the same string as ACTION_PRIVACY_CHECK_TIMER.
        return "com.pelvitec.asimov.privacy.CHECK_TIMER";
    }

    protected String getLastJobTimeKey() {
        return "last_privacy_check_time";
    }

    protected String getPendingKey() {
        return "privacy_check_pending";
    }

    protected String getLocalEasyListConfigPath() {
        return Configuration.getAdsPrivacylistConfigPath();
    }

    protected String getListQueryType() {
        return "Privacy";
    }

    protected void finishJob() {
        this.startService(new Intent("com.pelvitec.asimov.job.FINISHED", null, this, PrivacyListSyncService.class));
    }
}
