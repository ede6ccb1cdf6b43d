package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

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
public class AdBlockAdditionalFiltersTest {

    @Test
    public void filtersAreAddedEditedDisabledAndDeletedBySwipingAndKeptByTheEngine() throws Exception {
        OldScreens.withServices();
        ActivityController<AdBlockAdditionalFilters> controller =
                Robolectric.buildActivity(AdBlockAdditionalFilters.class).setup();
        AdBlockAdditionalFilters activity = controller.get();
        final ListView list = activity.findViewById(R.id.additional_filters_list);
        EngineProcess.await("the filters loaded", () -> {
            OldScreens.idle();
            return list.getAdapter() != null;
        });

        for (String filter : new String[] {"||ads.example^", "||tracker.example^", "||banner.example^"}) {
            shadowOf(activity).clickMenuItem(R.id.action_save);
            OldScreens.answerLatestDialog(filter);
        }
        assertEquals(3, list.getAdapter().getCount());

        // a long press edits the second filter
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        OldScreens.answerLatestDialog("||tracker.example^$third-party");
        // swipe: the first button turns the first filter off, the second deletes the third filter
        OldScreens.swipeOpen(list, 0).getChildAt(0).performClick();
        OldScreens.idle();
        OldScreens.swipeOpen(list, 2).getChildAt(1).performClick();
        OldScreens.idle();
        assertEquals(2, list.getAdapter().getCount());

        controller.pause();
        EngineProcess.await("the filters saved", () -> {
            OldScreens.idle();
            return ServiceAPIManager.getInstance().loadAdditionalFilters().size() == 2;
        });
        List<AdditionalFilter> saved = ServiceAPIManager.getInstance().loadAdditionalFilters();
        assertEquals("||ads.example^", saved.get(0).getContent());
        assertFalse(saved.get(0).isEnabled());
        assertEquals("||tracker.example^$third-party", saved.get(1).getContent());
        assertTrue(saved.get(1).isEnabled());
    }
}
