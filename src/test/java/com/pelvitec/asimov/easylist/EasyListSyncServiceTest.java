package com.pelvitec.asimov.easylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.JobCheckService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import com.pelvitec.stubs.easylist.EasyListServer;

@RunWith(RobolectricTestRunner.class)
public class EasyListSyncServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EasyListServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void write(File file, String text, long modified) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        file.setLastModified(modified);
    }

    /** Runs one forced sync as Android would start the service, and returns how it ended. */
    private static String forceSync() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        EasyListSyncService.triggerForceSync(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EasyListSyncService.ACTION_FORCE_SYNC, start.getAction());
        Robolectric.buildService(EasyListSyncService.class, start).create().startCommand(0, 1);
        final String[] result = new String[1];
        EngineProcess.await("sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedService();
                result[0] = next == null ? null : next.getAction();
                return next != null;
            }
        });
        return result[0];
    }

    private static EasyListItem local(String id) {
        return EasyListUtil.getLocalEasyListConfig(Configuration.getAdsEasylistConfigPath()).getItem(id);
    }

    @Test
    public void syncDownloadsChangedListsFromTheServer() throws Exception {
        File lists = folder.newFolder("Easylist");
        write(new File(lists, "lists.cfg"), "[{\"id\":\"easylist\",\"name\":\"Filter List\",\"fileName\":\"easylist\",\"isDefault\":true},"
                + "{\"id\":\"de\",\"name\":\"German\",\"locales\":\"de,de-DE\",\"fileName\":\"german\",\"isDefault\":false},"
                + "{\"id\":\"fr\",\"name\":\"French\",\"locales\":\"fr\",\"fileName\":\"french\",\"isDefault\":true}]", 0);
        write(new File(lists, "easylist.esy"), "[Adblock Plus 2.0]\n||ads.example.com^\n", 1500000000000L);
        write(new File(lists, "german.esy"), "[Adblock Plus 2.0]\n||werbung.example.de^\n", 1500000000000L);
        write(new File(lists, "french.esy"), "[Adblock Plus 2.0]\n||pub.example.fr^\n", 1500000000000L);
        server = new EasyListServer(folder.getRoot()).start(0);
        EngineProcess.startEngine();
        // the app's list server setting points at the stand-in server on this machine
        EnginePreferenceProvider.getInstance().putStringPreference(EasyListSyncService.KEY_EASYLIST_SERVER_URL, server.url());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertEquals(1, OCEngine.getActiveFiltersCount());

        assertEquals(JobCheckService.ACTION_FINISHED, forceSync());
        // the engine counts the lists the sync left active: the new default list is one of them
        assertEquals(2, OCEngine.getActiveFiltersCount());
        assertEquals("[Adblock Plus 2.0]\n||ads.example.com^\n", IOUtils.readTextFromFile(Configuration.getAdsEasylistFile("easylist")));
        assertTrue(new File(Configuration.getAdsEasylistFile("german")).isFile());
        assertEquals("1500000000000", local("easylist").getVersion());
        assertTrue(local("easylist").isActive());
        assertFalse(local("de").isActive());
        // the list the server doesn't name is kept
        assertFalse(local("6928edb0-88a9-11e7-9c09-000c29adf710").isActive());
        assertTrue(server.lastRequestBody.contains("\"id\":\"easylist\""));
        assertTrue(EnginePreferenceProvider.getInstance().getLastEasylistUpdateTime() > 0);
        assertEquals(3, server.downloads.get());

        // nothing new: nothing is downloaded
        assertEquals(JobCheckService.ACTION_FINISHED, forceSync());
        assertEquals(3, server.downloads.get());

        // a new version that arrives damaged is rejected and the old list kept
        write(new File(lists, "easylist.esy"), "[Adblock Plus 2.0]\n||banner.example.com^\n", 1600000000000L);
        server.damagedDownloads.add("Easylist/easylist.esy");
        assertEquals(JobCheckService.ACTION_FAILED, forceSync());
        assertEquals("[Adblock Plus 2.0]\n||ads.example.com^\n", IOUtils.readTextFromFile(Configuration.getAdsEasylistFile("easylist")));
        assertEquals("1500000000000", local("easylist").getVersion());
        assertFalse(new File(Configuration.getAdsEasylistTempFile("easylist")).exists());
    }
}
