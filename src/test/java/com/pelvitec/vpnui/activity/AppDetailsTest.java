package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.CompleteApp;
import com.pelvitec.vpnui.util.IPv6BlockApp;
import com.pelvitec.vpnui.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {

    /** The app comes in each form its callers send; the answer is in the form each reads back. */
    @Test
    public void acceptsEachFormOfTheAppAndAnswersInKind() throws Exception {
        UiTestSupport.services();
        UiTestSupport.installApp("com.example.radio", "Radio");
        AppPackageProvider.getInstance().setAppBlocked("com.example.radio", 4, true);

        // the app lists of the app classes (IPv6, firewall, snooze) read a CompleteApp and the two positions
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), AppDetails.class)
                .putExtra("APP", new IPv6BlockApp("com.example.radio", "Radio", false))
                .putExtra("adapter_position", 3).putExtra("position", 2);
        AppDetails details = Robolectric.buildActivity(AppDetails.class, fromList).setup().get();
        assertEquals("Radio", ((TextView) details.findViewById(R.id.app_name)).getText().toString());
        details.finish();
        ShadowActivity result = shadowOf(details);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        CompleteApp app = result.getResultIntent().getParcelableExtra("APP");
        assertEquals("com.example.radio", app.getPackageName());
        assertTrue(app.isIPv6Blocked());
        assertEquals(3, result.getResultIntent().getIntExtra("adapter_position", -1));
        assertEquals(2, result.getResultIntent().getIntExtra("position", -1));

        // "allow always" on the firewall notification lifts the app's firewall block
        AppPackageProvider.getInstance().setAppBlocked("com.example.radio", 0, true);
        AppPackageProvider.getInstance().setAppBlocked("com.example.radio", 1, true);
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), AppDetails.class)
                .putExtra("APP", Parcels.wrap(Utils.createAppModel("com.example.radio", "Radio")))
                .putExtra("PERMANENT_UNBLOCK", true);
        Robolectric.buildActivity(AppDetails.class, fromNotification).setup();
        assertFalse(AppPackageProvider.getInstance().getBlockedStatus("com.example.radio", 0));
        assertFalse(AppPackageProvider.getInstance().getBlockedStatus("com.example.radio", 1));
    }
}
