package com.pelvitec.vpnui.views.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationIconModuleTest {

    /** The app lists load each app's icon by its package name; Glide only can through the app module. */
    @Test
    public void packageNameLoadsTheAppIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), new ColorDrawable(Color.RED));
        FutureTarget<Drawable> icon = Glide.with(context).load(context.getPackageName()).submit();
        long end = System.currentTimeMillis() + 10000;
        while (!icon.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(icon.isDone());
        assertEquals(Color.RED, ((ColorDrawable) icon.get()).getColor());
    }
}
