/*
 * Represents one filter list as a card with a name, a description and an on/off switch, and
 * carries the list's EasyListInfo and an index. Setup fills the texts and forwards each checked
 * change of the switch to the listener as on or off. The getters and setters only store values, so
 * changing the title or description after setup does not update the shown text.
 */
package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;

public class ListSwitchCard extends BaseCard2<ListSwitchCard.OnCardSwitch> {
    private EasyListInfo easyListInfo;
    private String title;
    private String description;
    private SwitchCompat switchView;
    /**
     * Only stored and returned through its getter and setter; the card never reads it otherwise.
     */
    private int index;

    public ListSwitchCard(
            final Activity appCompatActivity,
            Context context,
            String name,
            String description,
            int index,
            EasyListInfo easyListInfo) {
        super(appCompatActivity, context, R.layout.card_list);
        this.title = name;
        this.description = description;
        this.index = index;
        this.easyListInfo = easyListInfo;

    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView nameTV = (TextView) view.findViewById(R.id.filter_name);
        nameTV.setText(title);

        TextView tv_description = (TextView) view.findViewById(R.id.filter_description);
        tv_description.setText(description);

        switchView = (SwitchCompat) view.findViewById(R.id.enable_switch);
        // Fires on any checked change, including ones made in code, so setting the switch
        // programmatically also reaches the listener.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getListener().onPosSwitch(ListSwitchCard.this);
                } else {
                    getListener().onNegSwitch(ListSwitchCard.this);
                }
            }
        });
    }

    /**
     * @return -1 if the switch is not set up yet, otherwise 1 when checked and 0 when not
     */
    public int getSwitchState() {
        return switchView == null ? -1 : (switchView.isChecked() ? 1 : 0);
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getTitle(){
        return title;
    }

    @Override
    public void setTitle(String title){
        this.title = title;
    }

    public EasyListInfo getEasyListInfo() {
        return easyListInfo;
    }

    public void setEasyListInfo(EasyListInfo easyListInfo) {
        this.easyListInfo = easyListInfo;
    }

    public void setEasylistActive(boolean on){
        // Writes 1 for on and 0 for off into the EasyListInfo object itself, so every holder of
        // that same object sees the change. easyListInfo must not be null.
        easyListInfo.active = on ? 1 : 0;
    }

    public interface OnCardSwitch {
        void onPosSwitch(ListSwitchCard card);

        void onNegSwitch(ListSwitchCard card);
    }
}
