/*
 * Card showing how many ads were blocked in a chosen period: today, the last week, the last month
 * or in total. The chosen period lives in a static field, so every instance shares it, and it
 * defaults to BLOCKED_TODAY while unset. setCurrentView picks a period and refreshBlockCount asks
 * ServiceAPIManager for that period's count. setBlockCount then stores the count, records which
 * period it belongs to in countView and updates the title. If the service call fails, countView
 * stays on the old period and setCurrentView restores the previous selection.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BlockStatsCard extends BaseCard2 {
    /**
     * Static and filled lazily, so the first call to getViewTitleList fixes the titles for all
     * instances in enum declaration order.
     */
    private static List<String> viewTitles = new ArrayList<>();
    private static VIEW_TYPE currentView;
    private long blockCount = 0;
    /**
     * The period the current blockCount was actually read for. It changes only inside
     * setBlockCount, so it stays behind after a failed read.
     */
    private VIEW_TYPE countView;
    private TextView blockCountView;

    public BlockStatsCard(Context context) {
        super(context, R.layout.card_statistics);
    }

    public static List<String> getViewTitleList() {
        // The field is initialised non-null, so in practice this fills the list only while it is
        // empty.
        if (viewTitles == null || viewTitles.isEmpty()) {
            for (VIEW_TYPE view : VIEW_TYPE.values()) {
                viewTitles.add(view.getTitle());
            }
        }
        return viewTitles;
    }

    public static VIEW_TYPE getCurrentView() {
        return (currentView != null) ? currentView : VIEW_TYPE.BLOCKED_TODAY;
    }

    public void setCurrentView(final VIEW_TYPE view) {
        final VIEW_TYPE previous = currentView;
        currentView = view;
        refreshBlockCount();
        // For example, with TODAY selected and WEEK requested, if getTotalAdsBlocked throws then
        // countView stays TODAY, does not match WEEK, and TODAY is selected again.
        if (countView != getCurrentView()) {
            // The count for the new period could not be read, so the previous period stays selected.
            currentView = previous;
        }
    }

    private void refreshBlockCount() {
        // Never null, because getCurrentView falls back to BLOCKED_TODAY, so one of the four cases
        // always runs.
        final VIEW_TYPE type = getCurrentView();

        switch (type) {
            case BLOCKED_TODAY:
                try {
                    final long ads = ServiceAPIManager.getInstance().getDailyAdsBlocked();
                    setBlockCount(ads);
                } catch (final Exception e) {
                    LOG.error(e);
                }
                return;
            case BLOCKED_WEEK:
                try {
                    final long ads = ServiceAPIManager.getInstance().getTotalAdsBlocked(Utils.getTimeLastWeek());
                    setBlockCount(ads);
                } catch (final Exception e) {
                    LOG.error(e);
                }
                return;
            case BLOCKED_MONTH:
                try {
                    final long ads = ServiceAPIManager.getInstance().getTotalAdsBlocked(Utils.getTimeLastMonth());
                    setBlockCount(ads);
                } catch (final Exception e) {
                    LOG.error(e);
                }
                return;
            case BLOCKED_TOTAL:
                try {
                    final long ads = ServiceAPIManager.getInstance().getTotalAdsBlocked();
                    setBlockCount(ads);
                } catch (final Exception e) {
                    LOG.error(e);
                }
                return;
        }
    }

    @Override
    public Drawable getBackgroundResource() {
        return ContextCompat.getDrawable(context, R.drawable.card_edge);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView blockCountContent = (TextView) view.findViewById(R.id.ad_block_count);
        // Shows the last stored count, which is 0 until setBlockCount first runs.
        blockCountContent.setText(String.valueOf(blockCount));

        blockCountView = (TextView) view.findViewById(R.id.block_count_title);
        blockCountView.setText(getCurrentView().getTitle());
    }

    public void setBlockCountTitle(String title) {
        // The title view exists only after setupInnerViewElements, so calls before that do
        // nothing.
        if (blockCountView != null)
            blockCountView.setText(title);
    }

    public void setBlockCount(long count) {
        countView = getCurrentView();
        setBlockCountTitle(getCurrentView().getTitle());

        // The card is redrawn only when the count really changes. The period and title above are
        // updated either way.
        if (blockCount != count) {
            blockCount = count;
            notifyDataSetChanged();
        }
    }

    public enum VIEW_TYPE {
        /**
         * Enum constants are built when VIEW_TYPE is first used, so Z7Shared.context must already
         * be set by then. The titles then stay fixed for the life of the process.
         */
        BLOCKED_TODAY(Z7Shared.context.getString(R.string.blocked_today)),
        BLOCKED_WEEK(Z7Shared.context.getString(R.string.blocked_week)),
        BLOCKED_MONTH(Z7Shared.context.getString(R.string.blocked_month)),
        BLOCKED_TOTAL(Z7Shared.context.getString(R.string.blocked_total));

        private final String title;

        VIEW_TYPE(final String title) {
            this.title = title;
        }

        String getTitle() {
            return title;
        }
    }
}
