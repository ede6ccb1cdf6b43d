/*
 * Card showing two settings, each described by a Bundle's "title" and "summary". Setup finds the
 * two row layouts, fills their text and looks up their switches into public fields. No Bundle
 * value is used to set a switch's checked state here.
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
 * Card showing two settings, each with its switch.
 */
public class CardTwoSettings extends BaseCard2 {
    public SwitchCompat settingsOneSwitch;
    public SwitchCompat settingsTwoSwitch;
    /**
     * Only "title" and "summary" are read from these Bundles.
     */
    Bundle firstSetting;
    Bundle secondSetting;
    private LinearLayout settingsOneLayout;
    private LinearLayout settingsTwoLayout;

    public CardTwoSettings(final Context context, final Bundle firstSetting, final Bundle secondSetting) {
        super(context, R.layout.card_two_settings);
        this.firstSetting = firstSetting;
        this.secondSetting = secondSetting;
    }

    @Override
    public void setupInnerViewElements(ViewGroup viewGroup, View convertView) {
        super.setupInnerViewElements(viewGroup, convertView);
        if (convertView != null) {
            settingsOneLayout = (LinearLayout) convertView.findViewById(R.id.setting1);
            settingsTwoLayout = (LinearLayout) convertView.findViewById(R.id.setting2);
            // Titles are bound after both layouts are assigned, because bindPreference compares
            // against settingsTwoLayout.
            bindTitles();
            bindSwitches();
        }
    }

    /**
     * Only finds the switches, so their checked state stays whatever the layout or the caller
     * sets.
     */
    private void bindSwitches() {
        settingsOneSwitch = (SwitchCompat) settingsOneLayout.findViewById(R.id.preference_switch);
        settingsTwoSwitch = (SwitchCompat) settingsTwoLayout.findViewById(R.id.preference_switch);
    }


    private void bindTitles() {
        bindPreference(settingsOneLayout
                , firstSetting.getString("title")
                , firstSetting.getString("summary"));

        bindPreference(settingsTwoLayout
                , secondSetting.getString("title")
                , secondSetting.getString("summary"));
    }

    private void bindPreference(final LinearLayout layout, final String title, final String summary) {
        final TextView titleView = (TextView) layout.findViewById(R.id.preference_title);
        final TextView summaryView = (TextView) layout.findViewById(R.id.preference_summary);

        titleView.setText(title);
        summaryView.setText(summary);
        // Only the second, last row hides its divider.
        if (layout == settingsTwoLayout) {
            layout.findViewById(com.instabug.all.R.id.divider).setVisibility(View.INVISIBLE);
        }
    }
}
