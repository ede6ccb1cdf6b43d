/*
 * Shows a preference row with a title and one action button, whose clicks go to the listener given
 * at construction. The button's text and enabled state can be changed later. Both changes apply
 * only after setupInnerViewElements has bound the button, and each then refreshes the card.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvitec.adclear.R;

public class PreferenceButtonCard extends BasePreferenceCard {

    View view;
    Button button;
    View.OnClickListener listener;
    String buttonTitle;

    public PreferenceButtonCard(Context context,
                                String preferenceTitle,
                                String buttonTitle,
                                View.OnClickListener listener) {
        super(context, preferenceTitle, R.layout.card_button_preference);
        this.listener = listener;
        this.buttonTitle = buttonTitle;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // A null view also skips the base class setup and leaves the button unbound, so the
        // setters then do nothing to the view.
        if (view == null) {
            return;
        }

        super.setupInnerViewElements(parent, view);

        this.view = view;
        this.button = (Button) view.findViewById(R.id.clear_cache_button);
        this.button.setOnClickListener(listener);
        this.button.setText(buttonTitle);
    }

    public void setButtonText(String buttonString) {
        this.buttonTitle = buttonString;
        if (button != null) {
            // Shown uppercased here, while the text applied during setup is used as given. The
            // stored buttonTitle keeps the caller's case.
            button.setText(buttonTitle.toUpperCase());
            notifyDataSetChanged();
        }
    }

    public void setButtonEnabled(boolean state) {
        if (button != null) {
            button.setEnabled(state);
            if (state) {
                // Enabled buttons take the actionButton colour and disabled ones sysGray.
                // setBackgroundColor replaces the button's background with a flat colour.
                button.setBackgroundColor(context.getResources().getColor(R.color.actionButton));
            } else {
                button.setBackgroundColor(context.getResources().getColor(R.color.sysGray));
            }
            notifyDataSetChanged();
        }

    }
}
