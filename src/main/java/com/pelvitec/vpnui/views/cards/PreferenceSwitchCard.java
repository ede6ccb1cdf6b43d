/*
 * A cardslib card showing one preference row with a title, summary and switch, filled from a
 * Bundle with keys title, summary and status. switchView is only found when the library calls
 * setupInnerViewElements. Before that, the setters do nothing, and isChecked and isEnabled need it
 * to be set.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitec.adclear.R;

public class PreferenceSwitchCard extends BaseCard {
    SwitchCompat switchView;
    Bundle switchSettings;

    public PreferenceSwitchCard(Context context, Bundle args) {
        super(context, R.layout.card_switch_preference);
        switchSettings = args;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // With no view from the library, nothing is looked up and switchView stays as it was.
        if (view != null) {
            super.setupInnerViewElements(parent, view);

            LinearLayout preferenceView = (LinearLayout) view.findViewById(R.id.setting1);
            switchView = (SwitchCompat) preferenceView.findViewById(R.id.preference_switch);
            bindSettings(preferenceView, switchSettings.getString("title"),
                    switchSettings.getString("summary"), switchSettings.getBoolean("status"));
        }

    }

    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setChecked(checked);
            // Tells the card its content changed, so the library can refresh the shown view.
            notifyDataSetChanged();
        }
    }

    public void setEnabled(boolean enabled) {
        if (switchView != null) {
            switchView.setEnabled(enabled);
            notifyDataSetChanged();
        }
    }

    public void setSwitchOnClickListener(View.OnClickListener listener) {
        if (switchView != null) {
            switchView.setOnClickListener(listener);
            notifyDataSetChanged();
        }
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public boolean isEnabled() {
        return switchView.isEnabled();
    }

    private void bindSettings(LinearLayout ll, String title, String summary, boolean checkState) {

        TextView titleView = (TextView) ll.findViewById(R.id.preference_title);
        TextView summaryView = (TextView) ll.findViewById(R.id.preference_summary);

        titleView.setText(title);
        summaryView.setText(summary);
        // INVISIBLE hides the row's divider but keeps its space in the layout.
        ll.findViewById(com.instabug.all.R.id.divider).setVisibility(View.INVISIBLE);
        // Initial state from the bundle's status key; later setChecked calls override it.
        switchView.setChecked(checkState);
    }

}
