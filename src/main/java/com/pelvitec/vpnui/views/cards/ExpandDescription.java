/*
 * Expandable section of a card from the cardslib library that shows a description and a button.
 * The button opens the SSLRequiredAppList screen.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.activity.SSLRequiredAppList;

import it.gmariotti.cardslib.library.internal.CardExpand;

public class ExpandDescription extends CardExpand {

    /**
     * Default text used when the one-argument constructor is called and setDescription never is.
     */
    String description = "This is a description";

    public ExpandDescription(Context context) {
        super(context, R.layout.expanded_card_details);
    }

    public ExpandDescription(Context context, String description) {
        super(context, R.layout.expanded_card_details);
        this.description = description;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView descriptionTextview = (TextView) view.findViewById(R.id.description);
        descriptionTextview.setText(description);

        Button installCert = (Button) view.findViewById(R.id.install_cert);
        // mContext is the context held by CardExpand. Each setup installs a fresh listener on the
        // button.
        installCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sslAppsActivity = new Intent(mContext, SSLRequiredAppList.class);
                mContext.startActivity(sslAppsActivity);
            }
        });
    }

    /**
     * Takes effect only the next time setupInnerViewElements runs.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
