package com.pelvitec.vpnui.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.stubs.faq.FAQServer;
import com.pelvitec.vpnui.activity.BlankSettingsActivity;
import com.pelvitec.vpnui.activity.ManageCertificate;
import com.pelvitec.vpnui.service.RetrofitService;
import com.pelvitec.vpnui.app.AsimovApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class) // until the manifest names it
public class FAQFragmentTest {

    private Application app;
    private FAQServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
        server = new FAQServer(new File("stubs/server/com/pelvitec/stubs/faq/data"), 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RetrofitService.KEY_FAQ_SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheServersFaqOpensAnEntryAndLoadsItFromTheCacheNextTime() {
        RecyclerView list = openFaq();
        // the two categories with their 3 and 2 questions
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Protection", text(list.getChildAt(0), R.id.text1));
        View question = list.getChildAt(1);
        assertEquals("Why are some ads still shown?", text(question, R.id.text1));
        assertEquals(View.GONE, question.findViewById(R.id.text2).getVisibility());

        question.performClick();
        layout(list);
        question = list.getChildAt(1);
        assertEquals(View.VISIBLE, question.findViewById(R.id.text2).getVisibility());
        assertTrue(text(question, R.id.text2).startsWith("Apps that show their ads over HTTPS need the certificate."));
        question.findViewById(R.id.link_button).performClick();
        assertTrue(started(ManageCertificate.class.getName()));

        openFaq();
        assertEquals(1, server.requests.get());
    }

    private RecyclerView openFaq() {
        Intent intent = new Intent(app, BlankSettingsActivity.class)
                .putExtra(BlankSettingsActivity.ARGS_FRAGMENT_CLASSNAME, FAQFragment.class.getName());
        BlankSettingsActivity screen = Robolectric.buildActivity(BlankSettingsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private boolean started(String activity) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
