/*
 * Row holder for a per-app blocking switch. Each bindData overload sets the label, detaches the
 * switch listener, sets the checked state from the model, then attaches the caller's listener.
 * Both overloads also make a tap anywhere on the row toggle the switch. setSwitchEnabled turns the
 * switch and the row tap on or off together.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.util.R;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.util.FirewallAppViewModel;

public class FirewallViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.icon)
    public ImageView appIcon;

    @BindView(com.pelvitec.adclear.R.id.appSwitch)
    public SwitchCompat appSwitch;

    @BindView(R.id.title)
    public TextView appName;

    public FirewallViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        showViews(view);
    }

    public void bindData(FirewallAppViewModel firewallApp, int type, CompoundButton.OnCheckedChangeListener listener) {
        appName.setText(firewallApp.getTitle());
        // With the listener removed, the setChecked below only updates the display. On a recycled
        // row it does not reach the previous row's listener or the new one.
        appSwitch.setOnCheckedChangeListener(null);
        // type 0 selects the Wi-Fi blocked flag; any other value, such as 1, selects the mobile
        // flag.
        if (type == 0) {
            appSwitch.setChecked(firewallApp.isBlockedWifi());
        } else {
            appSwitch.setChecked(firewallApp.isBlockedMobile());
        }
        appSwitch.setOnCheckedChangeListener(listener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the switch as if it were tapped, so the listener attached
                // above runs.
                FirewallViewHolder.this.appSwitch.performClick();
            }
        });
    }

    public void bindData(AppViewModel appViewModel, CompoundButton.OnCheckedChangeListener listener) {
        appName.setText(appViewModel.getAppLabel());
        appSwitch.setOnCheckedChangeListener(null);
        appSwitch.setChecked(appViewModel.isBlocked());
        appSwitch.setOnCheckedChangeListener(listener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirewallViewHolder.this.appSwitch.performClick();
            }
        });
    }

    public void setSwitchEnabled(boolean status) {
        appSwitch.setEnabled(status);
        itemView.setClickable(status);
    }

    private void showViews(View view) {
        appIcon.setVisibility(View.VISIBLE);
        appName.setVisibility(View.VISIBLE);
        appSwitch.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
