package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AdBlockAdditionalWhiteListTest {

    @Test
    public void toggleTurnsADomainOffAndOnAndDropsOnlyADuplicate() throws Exception {
        OldScreens.withServices();
        ActivityController<AdBlockAdditionalWhiteList> controller =
                Robolectric.buildActivity(AdBlockAdditionalWhiteList.class).setup();
        AdBlockAdditionalWhiteList activity = controller.get();
        final ListView list = activity.findViewById(R.id.additional_filters_list);
        EngineProcess.await("the whitelist loaded", () -> {
            OldScreens.idle();
            return list.getAdapter() != null;
        });

        shadowOf(activity).clickMenuItem(R.id.action_save);
        OldScreens.answerLatestDialog("example.org");
        OldScreens.swipeOpen(list, 0).getChildAt(0).performClick();
        OldScreens.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(((AdditionalFilter) list.getAdapter().getItem(0)).isEnabled());

        // an enabled copy, turned off, duplicates the first and is dropped
        shadowOf(activity).clickMenuItem(R.id.action_save);
        OldScreens.answerLatestDialog("example.org");
        assertEquals(2, list.getAdapter().getCount());
        OldScreens.swipeOpen(list, 1).getChildAt(0).performClick();
        OldScreens.idle();
        assertEquals(1, list.getAdapter().getCount());

        OldScreens.swipeOpen(list, 0).getChildAt(0).performClick();
        OldScreens.idle();
        controller.pause();
        EngineProcess.await("the whitelist saved", () -> {
            OldScreens.idle();
            return !ServiceAPIManager.getInstance().loadWhiteListFilters().isEmpty();
        });
        List<AdditionalFilter> saved = ServiceAPIManager.getInstance().loadWhiteListFilters();
        assertEquals(1, saved.size());
        assertEquals("example.org", saved.get(0).getContent());
        assertTrue(saved.get(0).isEnabled());
    }
}
