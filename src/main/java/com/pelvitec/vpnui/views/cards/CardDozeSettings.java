/*
 * Card that shows a single setting from a Bundle, with the title, summary and switch state read
 * from the keys "title", "summary" and "status". Setup binds the text first and then the switch,
 * and afterwards exposes the switch through a public field.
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

/**
 * Card showing a single doze setting with its switch.
 */
public class CardDozeSettings extends BaseCard2 {
    /**
     * Null until the first setup with a non-null view. Callers attach their own handling to it.
     */
    public SwitchCompat settingsOneSwitch;
    /**
     * A missing "status" key reads as false. Missing "title" or "summary" keys give null text.
     */
    Bundle firstSetting;
    private LinearLayout settingsLayout;

    public CardDozeSettings(final Context context, final Bundle firstSetting) {
        super(context, R.layout.card_doze_app_settings);
        this.firstSetting = firstSetting;
    }

    @Override
    public void setupInnerViewElements(ViewGroup viewGroup, View convertView) {
        super.setupInnerViewElements(viewGroup, convertView);
        // With a null view nothing is bound and settingsOneSwitch keeps its earlier value.
        if (convertView != null) {
            settingsLayout = (LinearLayout) convertView.findViewById(R.id.setting1);
            bindTitle();
            // Depends on settingsLayout assigned just above.
            bindSwitch();
        }
    }

    private void bindSwitch() {
        settingsOneSwitch = (SwitchCompat) settingsLayout.findViewById(R.id.preference_switch);

        settingsOneSwitch.setChecked(firstSetting.getBoolean("status"));
    }


    private void bindTitle() {
        bindPreference(settingsLayout
                , firstSetting.getString("title")
                , firstSetting.getString("summary"));
    }

    private void bindPreference(final LinearLayout layout, final String title, final String summary) {
        final TextView titleView = (TextView) layout.findViewById(R.id.preference_title);
        final TextView summaryView = (TextView) layout.findViewById(R.id.preference_summary);

        titleView.setText(title);
        summaryView.setText(summary);
        // The divider is always hidden because this card has only one row. Its id comes from
        // com.instabug.all.R, not the app's own R.
        layout.findViewById(com.instabug.all.R.id.divider).setVisibility(View.INVISIBLE);
    }
}
