/*
 * Card base that shows a title in the view with the shared title id; subclasses use the protected
 * constructor to supply a layout of their own, which needs the same id for the title to appear.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitec.adclear.R;

//Base preference card class which has a title.
public class BasePreferenceCard extends BaseCard {
    String title;
    Context context3;
    TextView titleView;

    public BasePreferenceCard(Context context, String title) {
        super(context, R.layout.card_base_preference);

        this.title = title;
        context3 = context;
    }

    protected BasePreferenceCard(Context context, String title, int cardSetup) {
        super(context, cardSetup);

        this.title = title;
        context3 = context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        if (view != null) {
            titleView = (TextView) view.findViewById(com.pelvitec.util.R.id.title);
            if (titleView != null)
            {
                titleView.setText(title);
            }
        }
    }

    /**
     * The title is stored even before setup, so setupInnerViewElements shows the latest text; the
     * refresh is requested only once the view exists.
     */
    public void setTitleText(String text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
            notifyDataSetChanged();
        }
    }
}
