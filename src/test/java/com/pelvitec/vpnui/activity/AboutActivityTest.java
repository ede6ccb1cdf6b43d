package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class) // until the manifest names it
public class AboutActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
    }

    @Test
    public void legalInformationOpensTheLicencesAndALicenceItsPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.legal_information).performClick();
        LegalInformation legal = Robolectric.buildActivity(LegalInformation.class, shadowOf(about).getNextStartedActivity())
                .setup().get();

        ListView items = legal.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        items.performItemClick(null, 1, 1); // open source licences
        Intent licences = shadowOf(app).getNextStartedActivity();
        assertEquals(Licenses.class.getName(), licences.getComponent().getClassName());
        Licenses list = Robolectric.buildActivity(Licenses.class, licences).setup().get();

        ListView entries = list.findViewById(R.id.list);
        assertEquals("Android Support Library", ((TextView) entries.getAdapter().getView(0, null, entries)).getText().toString());
        entries.performItemClick(null, 3, 3);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://github.com/JakeWharton/butterknife/blob/master/LICENSE.txt", page.getStringExtra("url"));
    }
}
