package com.pelvitec.vpnui.profilingNprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.AppMgr;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.NewItem;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Port;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.vpnui.profilingNprivacy.threestates.ThreeStateCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPerAppTest {
    private static final String PKG = "com.example.browser";

    @Before
    public void setUp() {
        EngineProcess.init();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EngineProcess.installApp(PKG, 10070);
    }

    private static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appListDetailAndNewItemDecisionsGoToTheEngine() throws Exception {
        // the engine has seen the app connect to a host on a port, not yet decided
        App seen = new App();
        seen.setName(PKG);
        Host host = new Host("ads.example.com");
        host.setState(State.Ask);
        Port port = new Port(443);
        port.setState(State.Ask);
        host.addPort(port);
        seen.addHost(host);
        AppService.getInstance().saveApp(TYPE.Profiling, seen);

        // the list shows the installed network app; a tap opens its detail
        Activity list = Robolectric.buildActivity(AppListActivity.class,
                intent(AppListActivity.class, "Type", "Profiling")).setup().get();
        idle();
        ListView apps = (ListView) list.findViewById(R.id.listViewPackages);
        assertEquals(1, apps.getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PKG, detail.getStringExtra("App"));

        // the detail lists the host and its port; blocking the port is stored in the engine
        Activity screen = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        idle();
        ExpandableListView hosts = (ExpandableListView) screen.findViewById(R.id.listViewHosts);
        hosts.expandGroup(0);
        View hostRow = hosts.getExpandableListAdapter().getGroupView(0, true, null, hosts);
        assertEquals("ads.example.com", ((TextView) hostRow.findViewById(R.id.item_title_tv)).getText().toString());
        View portRow = hosts.getExpandableListAdapter().getChildView(0, 0, true, null, hosts);
        ThreeStateCheckBox portBox = (ThreeStateCheckBox) portRow.findViewById(R.id.checkbox);
        assertEquals(State.Ask, portBox.getState());
        portBox.performClick(); // Ask -> Disabled
        App stored = Utils.getApp(TYPE.Profiling, PKG);
        assertEquals(State.Disabled, stored.getHosts().get(0).getPorts().get(0).getState());
        assertEquals(State.Disabled, stored.getHosts().get(0).getState());
        assertEquals(State.Disabled, stored.getState());

        // a new connection waits for a decision; its screen allows it
        NewItem item = AppMgr.getInstance(TYPE.Profiling).addNewItem(PKG, "cdn.example.net", "10.0.0.5", 8080, 7, 9, true);
        Intent ask = intent(NewItemActivity.class, "Type", "Profiling");
        ask.putExtra("NewItemID", item.getId());
        Activity decide = Robolectric.buildActivity(NewItemActivity.class, ask).setup().get();
        String message = ((TextView) decide.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains("cdn.example.net") && message.contains("8080"));
        decide.findViewById(R.id.allow).performClick();
        assertTrue(decide.isFinishing());
        Host added = Utils.getApp(TYPE.Profiling, PKG).getHost("cdn.example.net");
        assertEquals(State.Enabled, added.getPorts().get(0).getState());
        // the item is answered: opening it again falls back to the app list
        Activity again = Robolectric.buildActivity(NewItemActivity.class, ask).setup().get();
        assertEquals(AppListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHostDecisionReachesItsPortsAndMixedPortsMakeTheHostAsk() throws Exception {
        App seen = new App();
        seen.setName(PKG);
        Host host = new Host("ads.example.com");
        host.addPort(new Port(80));
        host.addPort(new Port(443));
        seen.addHost(host);
        AppService.getInstance().saveApp(TYPE.Profiling, seen);
        Activity screen = Robolectric.buildActivity(AppDetailActivity.class,
                intent(AppDetailActivity.class, "Type", "Profiling", "App", PKG)).setup().get();
        ExpandableListView hosts = (ExpandableListView) screen.findViewById(R.id.listViewHosts);

        // Enabled -> Ask on the host: both ports follow
        ((ThreeStateCheckBox) hosts.getExpandableListAdapter().getGroupView(0, true, null, hosts)
                .findViewById(R.id.checkbox)).performClick();
        App stored = Utils.getApp(TYPE.Profiling, PKG);
        assertEquals(State.Ask, stored.getHosts().get(0).getPorts().get(1).getState());

        // one port blocked, the other asked: the host and the app sum up to Ask
        ((ThreeStateCheckBox) hosts.getExpandableListAdapter().getChildView(0, 0, false, null, hosts)
                .findViewById(R.id.checkbox)).performClick();
        assertEquals(State.Disabled, stored.getHosts().get(0).getPorts().get(0).getState());
        assertEquals(State.Ask, stored.getHosts().get(0).getState());
        assertEquals(State.Ask, stored.getState());
        ThreeStateCheckBox appBox = (ThreeStateCheckBox) screen.findViewById(R.id.checkbox);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.state_ask),
                ((TextView) appBox.findViewById(R.id.label)).getText().toString());
    }
}
