/*
 * Header row for a RecyclerView with a switch and a description; the switch's own label acts as
 * the title. ButterKnife.bind in the constructor fills the fields, so every setter relies on it
 * having run.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;

public class DNSSwitchHeader extends RecyclerView.ViewHolder {

    @BindView(R.id.header_switch)
    Switch dnsSwitch;

    @BindView(R.id.description)
    TextView description;

    public DNSSwitchHeader(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setTitle(String title) {
        dnsSwitch.setText(title);
    }

    public void setDescription(String text){
        description.setText(text);
    }

    public void setDNSChecked(boolean checked) {
        dnsSwitch.setChecked(checked);
    }

    /**
     * A new listener replaces any earlier one. setDNSChecked fires it when the checked state
     * actually changes.
     */
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        dnsSwitch.setOnCheckedChangeListener(listener);
    }

}
