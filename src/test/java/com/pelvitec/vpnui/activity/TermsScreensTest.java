package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.app.AsimovApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class TermsScreensTest {

    private static String loadedUrl(android.app.Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void privacyPolicyTermsShowsTheRequestedPageAndSwitchesByTab() throws Exception {
        PrivacyPolicyTerms screen = Robolectric.buildActivity(PrivacyPolicyTerms.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyTerms.class).putExtra("type", "privacy_policy"))
                .setup().get();
        shadowOf(screen.getMainLooper()).idle();

        ActionBar actionBar = screen.getActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals(screen.policyTab, actionBar.getSelectedTab());
        assertEquals("Privacy Policy", screen.getTitle().toString());
        assertEquals("file:///android_asset/privacy.htm", loadedUrl(screen.policyFragment));

        actionBar.selectTab(screen.termsTab);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("Terms of Service", screen.getTitle().toString());
        assertEquals("file:///android_asset/terms.htm", loadedUrl(screen.termsFragment));
        assertTrue(screen.policyFragment.isDetached());

        // the pages ship with the app
        for (String page : new String[] { "privacy.htm", "terms.htm", "terms_and_conditions.htm" }) {
            InputStream in = screen.getAssets().open(page);
            assertTrue(in.read() > 0);
            in.close();
        }
    }

    @Test
    public void readTermsShowsTheBundledTermsAndBackCloses() {
        ReadTerms screen = Robolectric.buildActivity(ReadTerms.class).setup().get();

        assertEquals("file:///android_asset/terms_and_conditions.htm",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void policyAndTermsPagesShowTheirPageAndGoBackToEnableVpn() {
        Class<?>[] screens = { AdBlockPrivacyPolicy.class, AdBlockTermsOfService.class };
        String[] pages = { "file:///android_asset/privacy.htm", "file:///android_asset/terms.htm" };
        for (int i = 0; i < screens.length; i++) {
            android.support.v7.app.AppCompatActivity screen = (android.support.v7.app.AppCompatActivity)
                    Robolectric.buildActivity((Class<android.app.Activity>) screens[i]).setup().get();
            assertEquals(pages[i], shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());

            screen.onBackPressed();
            assertEquals(AdBlockEnableVPN.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
