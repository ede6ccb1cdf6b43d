package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.util.AppPackageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppSelectionTest {

    /** The row of the list whose title is the given label. */
    static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(com.pelvitec.util.R.id.title);
            if (title != null && label.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        UiTestSupport.engine();
    }

    @Test
    public void snoozeToggleSnoozesTheApp() throws Exception {
        UiTestSupport.installApp("com.example.chat", "Chat");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSelection.class).putExtra(AppSelection.ARG_APP_TYPE, 3);
        final AppSelection activity = Robolectric.buildActivity(AppSelection.class, intent).setup().get();
        // apps start snoozed; the second spinner entry lists all of them
        activity.spinner.setSelection(1);
        UiTestSupport.await("app list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(activity.recycleView, "Chat") != null;
            }
        });

        assertTrue(AppPackageProvider.getInstance().getBlockedStatus("com.example.chat", 2));
        row(activity.recycleView, "Chat").performClick();

        assertFalse(AppPackageProvider.getInstance().getBlockedStatus("com.example.chat", 2));
    }

    @Test
    public void firewallToggleBlocksTheAppOnWifi() throws Exception {
        UiTestSupport.installApp("com.example.game", "Game");
        final FirewallAppSelection activity = Robolectric.buildActivity(FirewallAppSelection.class).setup().get();
        final RecyclerView[] wifiPage = new RecyclerView[1];
        UiTestSupport.await("wifi page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                    if (page.getArguments().getInt("ARG_POSITION") == 0 && page.getView() != null) {
                        wifiPage[0] = (RecyclerView) page.getView().findViewById(R.id.recycleView);
                    }
                }
                return wifiPage[0] != null && row(wifiPage[0], "Game") != null;
            }
        });

        row(wifiPage[0], "Game").performClick();

        assertTrue(AppPackageProvider.getInstance().getBlockedStatus("com.example.game", 0));
    }
}
