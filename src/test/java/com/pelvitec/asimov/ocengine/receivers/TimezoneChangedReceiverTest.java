package com.pelvitec.asimov.ocengine.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimezoneChangedReceiverTest {

    @Test
    public void theManifestHandsTimezoneChangesToTheReceiver() {
        Intent changed = new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra(Intent.EXTRA_TIMEZONE, "Asia/Tokyo");
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(changed, 0);
        assertEquals(1, receivers.size());
        assertEquals(TimezoneChangedReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }
}
