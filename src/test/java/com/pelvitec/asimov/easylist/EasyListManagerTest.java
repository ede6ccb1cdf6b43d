package com.pelvitec.asimov.easylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyListManagerTest {

    private static String ids(List<EasyListInfo> lists) {
        StringBuilder sb = new StringBuilder();
        for (EasyListInfo info : lists) {
            sb.append(info.id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listsAreSelectedByTheirLanguageTags() throws Exception {
        Z7Shared.setContextIfNull(RuntimeEnvironment.getApplication());
        Configuration.createOCHomePath(RuntimeEnvironment.getApplication());
        FileWriter writer = new FileWriter(Configuration.getAdsEasylistConfigPath());
        writer.write("{\"status\":0,\"easylists\":["
                + "{\"id\":\"global\",\"name\":\"Filter List\",\"locales\":\"\"},"
                + "{\"id\":\"nolocales\",\"name\":\"Other\"},"
                + "{\"id\":\"de\",\"name\":\"German\",\"locales\":\"de,de-AT\"},"
                + "{\"id\":\"fr\",\"name\":\"French\",\"locales\":\"fr\"}]}");
        writer.close();
        EasyListManager manager = EasyListManager.getInstance();

        assertEquals("de", ids(manager.getEasyListInfoForLanguageTags(Arrays.asList("de-AT", "en"))));
        // a list matching two tags is listed once
        assertEquals("de fr", ids(manager.getEasyListInfoForLanguageTags(Arrays.asList("de", "de-AT", "fr"))));
        assertTrue(manager.getEasyListInfoForLanguageTags(Collections.singletonList("es")).isEmpty());
        assertTrue(manager.getEasyListInfoForLanguageTags(Collections.<String>emptyList()).isEmpty());
        assertTrue(manager.getEasyListInfoForLanguageTags(null).isEmpty());
    }
}
