package com.pelvitec.statistic;

import static org.junit.Assert.assertEquals;

import com.pelvitec.asimov.ocengine.common.BlockDataCountInfo;
import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptimizationReportProviderTest {

    @Test
    public void blockedAdsAreCountedByTimeRangeAndRankedPerApp() {
        Z7Shared.context = RuntimeEnvironment.getApplication();
        OptimizationReportProvider provider = OptimizationReportProvider.getInstance();
        long before = System.currentTimeMillis() - 1;
        provider.addDCBlocked(1, "com.example.news", "ads.example", 1);
        provider.addDCBlocked(1, "com.example.news", "tracker.example", 1);
        provider.addDCBlocked(1, "com.example.game", "ads.example", 1);
        long after = System.currentTimeMillis() + 1;

        assertEquals(3L, provider.queryTotalAdsBlocked(before, after).longValue());
        assertEquals(2L, provider.queryTotalAdsBlocked("com.example.news", before, after).longValue());
        assertEquals("nothing was blocked in the hour before", 0L,
                provider.queryTotalAdsBlocked(before - 3600000, before).longValue());
        assertEquals("a range that ends before it starts is open-ended", 3L,
                provider.queryTotalAdsBlocked(before, 1).longValue());

        List<BlockDataCountInfo> top = provider.getBlockedAdsTop();
        assertEquals(2, top.size());
        assertEquals("com.example.news", top.get(0).getAppName());
        assertEquals(2, top.get(0).getCount());

        provider.removeDCBlocked("com.example.news");
        assertEquals(1L, provider.queryTotalAdsBlocked(before, after).longValue());
    }
}
