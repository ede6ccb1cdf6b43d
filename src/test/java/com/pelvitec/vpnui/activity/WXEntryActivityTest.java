package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import com.pelvitec.vpnui.app.AsimovApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageFromWeChatOpensTheApp() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET)).setup().get();

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launched.getAction());
        assertEquals("com.pelvitec.vpnui.activity.OCLauncherActivity", launched.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aShownMessageShowsTheAppDataItCarries() {
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "shared from a friend")).setup();

        assertEquals("shared from a friend", ShadowToast.getTextOfLatestToast());
    }
}
