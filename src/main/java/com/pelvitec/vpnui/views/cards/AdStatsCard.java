/*
 * Finds the total and description text views once the card's layout is inflated, and setAdCounter
 * later writes a count and a period label into them before asking the card to refresh.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitec.adclear.R;

//Class to create card for displaying the number of blocked requests.
public class AdStatsCard extends BaseCard {
    TextView totalView;
    TextView descriptionView;
    String adCounter;


    public AdStatsCard(Context context) {
        super(context, R.layout.card_ad_stats);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        if (view != null) {
            totalView = (TextView) view.findViewById(R.id.ad_blocked_total);
            descriptionView = (TextView) view.findViewById(R.id.blocked_description);
        }
    }


    /**
     * Calls made before setupInnerViewElements finds the views only store the count, since setup
     * does not reapply adCounter. stats_type 1 to 4 selects total, today, weekly or monthly; any
     * other value leaves the label unchanged, e.g. ("42", 2) shows 42 with the today label.
     */
    public void setAdCounter(String count, int stats_type) {
        adCounter = count;
        if (this.totalView != null) {
            totalView.setText(count);
        }

        if (this.descriptionView != null)
        {
            switch (stats_type) {
                case 1:
                    descriptionView.setText(R.string.blocked_total); break;
                case 2:
                    descriptionView.setText(R.string.blocked_today); break;
                case 3:
                    descriptionView.setText(R.string.blocked_weekly); break;
                case 4:
                    descriptionView.setText(R.string.blocked_monthly); break;
                default:
                    break;
            }
        }

        notifyDataSetChanged();
    }
}
