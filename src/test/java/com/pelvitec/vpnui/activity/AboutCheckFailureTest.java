package com.pelvitec.vpnui.activity;

import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Button;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.update.UpdateTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older About screen when no update server answers (none runs here). */
@RunWith(RobolectricTestRunner.class)
public class AboutCheckFailureTest {

    @Test
    public void unreachableUpdateServerIsReportedAsAFailedCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp(app);
        About about = Robolectric.buildActivity(About.class).setup().get();

        AboutTest.checkNow(app, (Button) about.findViewById(R.id.btn_check_update));
        UpdateTestSupport.await(() -> about.textView != null);
        assertEquals(app.getString(R.string.update_check_failed), about.textView.getText().toString());
    }

}
