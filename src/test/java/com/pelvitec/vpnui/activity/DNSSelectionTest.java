package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DNSSelectionTest {

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        UiTestSupport.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String title(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(com.pelvitec.util.R.id.title)).getText().toString();
    }

    @Test
    public void presetAndCustomServersReachTheVpn() throws Exception {
        UiTestSupport.services();
        UiTestSupport.startVpn();
        final DNSSelection screen = Robolectric.buildActivity(DNSSelection.class).setup().get();
        RecyclerView list = screen.recycleView;

        // the providers follow the headers (titles, switches, the custom row), sorted by name
        RecyclerView.ViewHolder first = row(list, 7);
        assertEquals("Alternate DNS", title(first));
        RecyclerView.ViewHolder quad9 = row(list, 19);
        assertEquals("Quad9", title(quad9));
        quad9.itemView.performClick();
        UiTestSupport.awaitLoopers("the VPN with Quad9", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowVpnBuilder.established.dnsServers.contains("9.9.9.9");
            }
        });
        assertEquals("149.112.112.112", ServiceAPIManager.getInstance().getUserDnsServer2());

        // a custom address that is no address is stored but never handed to the VPN
        row(list, 5).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dns_primary)).setText("not.an.address");
        ((EditText) dialog.findViewById(R.id.dns_secondary)).setText("1.0.0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiTestSupport.awaitLoopers("the VPN with the custom servers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowVpnBuilder.established.dnsServers.contains("1.0.0.1");
            }
        });
        assertEquals("not.an.address", ServiceAPIManager.getInstance().getUserDnsServer1());
        assertFalse(ShadowVpnBuilder.established.dnsServers.contains("not.an.address"));
        assertTrue(((android.widget.RadioButton) row(list, 5).itemView.findViewById(R.id.selected)).isChecked());
    }
}
