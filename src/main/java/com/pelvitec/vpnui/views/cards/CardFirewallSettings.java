/*
 * Card showing three settings, each described by a Bundle with "title", "summary" and "status"
 * keys. Setup finds three row layouts, fills their text and then checks their switches from each
 * Bundle's "status". The switches are exposed as public fields so that callers can react to them.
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
 * Card listing three firewall settings for an app, each with its switch.
 */
public class CardFirewallSettings extends BaseCard2 {
    public LinearLayout settingsOne;
    public LinearLayout settingsTwo;
    public LinearLayout settingsThree;

    public SwitchCompat settingsOneSwitch;
    public SwitchCompat settingsTwoSwitch;
    public SwitchCompat settingsThreeSwitch;

    /**
     * Each Bundle feeds one row in order. A missing "status" reads as false.
     */
    Bundle firstSetting;
    Bundle secondSetting;
    Bundle thirdSetting;

    public CardFirewallSettings(final Context context, final Bundle firstSetting, final Bundle secondSetting, final Bundle thirdSetting) {
        super(context, R.layout.card_firewall_app_settings);
        this.firstSetting = firstSetting;
        this.secondSetting = secondSetting;
        this.thirdSetting = thirdSetting;
    }

    @Override
    public void setupInnerViewElements(ViewGroup viewGroup, View convertView) {
        super.setupInnerViewElements(viewGroup, convertView);
        // With a null view nothing is rebound and the public fields keep their earlier references.
        if (convertView != null) {
            settingsOne = (LinearLayout) convertView.findViewById(R.id.setting1);
            settingsTwo = (LinearLayout) convertView.findViewById(R.id.setting2);
            settingsThree = (LinearLayout) convertView.findViewById(R.id.setting3);
            // Must follow the layout lookups, because bindPreference compares against
            // settingsThree to decide which divider to hide.
            bindTitles();
            bindSwitches();
        }
    }

    private void bindSwitches() {
        settingsOneSwitch = (SwitchCompat) settingsOne.findViewById(R.id.preference_switch);
        settingsTwoSwitch = (SwitchCompat) settingsTwo.findViewById(R.id.preference_switch);
        settingsThreeSwitch = (SwitchCompat) settingsThree.findViewById(R.id.preference_switch);

        settingsOneSwitch.setChecked(firstSetting.getBoolean("status"));
        settingsTwoSwitch.setChecked(secondSetting.getBoolean("status"));
        settingsThreeSwitch.setChecked(thirdSetting.getBoolean("status"));
    }


    private void bindTitles() {
        bindPreference(settingsOne
                , firstSetting.getString("title")
                , firstSetting.getString("summary"));

        bindPreference(settingsTwo
                , secondSetting.getString("title")
                , secondSetting.getString("summary"));

        bindPreference(settingsThree
                , thirdSetting.getString("title")
                , thirdSetting.getString("summary"));
    }

    private void bindPreference(final LinearLayout layout, final String title, final String summary) {
        final TextView titleView = (TextView) layout.findViewById(R.id.preference_title);
        final TextView summaryView = (TextView) layout.findViewById(R.id.preference_summary);

        titleView.setText(title);
        summaryView.setText(summary);
        // This is a reference comparison, so only the third row loses its divider, which stops a
        // line from being drawn under the last row.
        if (layout == settingsThree) {
            layout.findViewById(com.instabug.all.R.id.divider).setVisibility(View.INVISIBLE);
        }
    }
}
