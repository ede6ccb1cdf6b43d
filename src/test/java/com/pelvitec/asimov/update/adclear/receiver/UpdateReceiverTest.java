package com.pelvitec.asimov.update.adclear.receiver;

import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.pelvitec.asimov.update.adclear.APKAutoDownloadJob;
import com.pelvitec.asimov.update.adclear.APKUpdateCheckJob;
import com.pelvitec.asimov.update.adclear.UpdateJobHelper;
import com.pelvitec.asimov.update.adclear.Utils;
import com.pelvitec.util.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        startApp(app);
    }

    @Test
    public void eachActionSchedulesItsJob() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, jobs(APKUpdateCheckJob.TAG_POLL).size());
        send(new Intent("com.pelvitec.update.ACTION_UPDATE_CHECK_NOW"));
        assertEquals(1, jobs(APKUpdateCheckJob.TAG_NOW).size());
        send(new Intent("com.pelvitec.update.ACTION_UPDATE_DOWNLOAD_NOW")
                .putExtra("version", "3.1.0").putExtra("download_url", "http://localhost/3.1.0.apk"));
        assertEquals("3.1.0", jobs(APKAutoDownloadJob.TAG_NOW).iterator().next().getExtras().getString("version", ""));
        send(new Intent("com.pelvitec.update.ACTION_UPDATE_DOWNLOAD_POLL")
                .putExtra("version", "3.1.0").putExtra("download_url", "http://localhost/3.1.0.apk"));
        assertEquals("http://localhost/3.1.0.apk",
                jobs(APKAutoDownloadJob.TAG_POLL).iterator().next().getExtras().getString("download_url", ""));
        JobManager.instance().cancelAllForTag(APKUpdateCheckJob.TAG_POLL);
        send(new Intent("com.pelvitec.update.ACTION_UPDATE_CHECK_POLL"));
        assertEquals(1, jobs(APKUpdateCheckJob.TAG_POLL).size());
    }

    @Test
    public void packageReplacedClearsTheInstalledUpdate() throws Exception {
        File apk = new File(app.getFilesDir(), Utils.UPGRADE_FILE_NAME);
        assertTrue(apk.createNewFile());
        UpdateJobHelper.scheduleDownloadPoll("3.1.0", "http://localhost/3.1.0.apk");
        NotificationHelper.getInstance().showUpdateNotification(app, "AdClear update", "Version 3.1.0 is available.",
                true, "3.1.0", "http://localhost/3.1.0.apk");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertFalse(apk.exists());
        assertFalse(UpdateJobHelper.isDownloadJobScheduled());
        assertEquals(0, shadowOf(notifications).size());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<JobRequest> jobs(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag);
    }
}
