package com.pelvitec.asimov.update.downloader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.pelvitec.asimov.update.downloader.util.AlarmCallback;
import com.pelvitec.asimov.update.downloader.util.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetryingDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Long> pauses = new ArrayList<>();
    private int attempts;
    private int failures;

    @Test
    public void backgroundDownloadIsRetriedFiveTimesWithGrowingPauses() {
        download(false);

        assertEquals(6, attempts);
        assertEquals(Arrays.asList(1L, 120_001L, 240_001L, 360_001L, 480_001L), pauses);
        assertEquals(1, failures);
    }

    @Test
    public void foregroundDownloadFailsAtOnce() {
        download(true);

        assertEquals(1, attempts);
        assertEquals(1, failures);
    }

    private void download(boolean foreground) {
        ListenableDownloader failing = new ListenableDownloader() {
            @Override
            public void download(Uri fromWhere, String toFile) {
                attempts++;
                notifyDownloadFailed();
            }
        };
        AlarmService alarms = new AlarmService() {
            @Override
            public void set(long triggerAfterMs, AlarmCallback alarmCallback) {
                pauses.add(triggerAfterMs);
                alarmCallback.alarmTriggered();
            }

            @Override
            public void cancel() {
            }
        };
        RetryingDownloader downloader = new RetryingDownloader(failing, alarms, app);
        downloader.setForeground(foreground);
        downloader.setDownloadListener(new DownloadListener() {
            @Override public void requestCompleted() {}
            @Override public void downloadCompleted(Uri localFile) {}
            @Override public void downloadFailed() {
                failures++;
            }
        });
        downloader.download(Uri.parse("http://localhost/update"), DownloaderService.UPGRADE_FILE_NAME);
    }
}
