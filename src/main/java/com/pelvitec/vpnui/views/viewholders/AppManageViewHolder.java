/*
 * RecyclerView row for managing one app: it shows the app title and either a progress bar or three
 * feature icons (firewall, snooze, adblock). bindData always sets the title. When shouldReload is
 * true it hides the progress bar, shows the icons and tints each by its flag; otherwise it shows
 * only the progress bar. Tinting uses SRC_IN colour filters, so an icon keeps its shape and has
 * its colour replaced.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.util.R;
import com.pelvitec.vpnui.util.AppManageViewModel;

public class AppManageViewHolder extends RecyclerView.ViewHolder {

    @BindView(com.pelvitec.adclear.R.id.firewall)
    public ImageView ic_firewall;

    @BindView(com.pelvitec.adclear.R.id.doze)
    public ImageView ic_snooze;

    @BindView(com.pelvitec.adclear.R.id.adblock)
    public ImageView ic_adblock;

    @BindView(R.id.title)
    public TextView appName;

    @BindView(R.id.icon)
    public ImageView appIcon;

    @BindView(com.pelvitec.adclear.R.id.feature_progress)
    ProgressBar featuresProgress;

    public AppManageViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bindData(AppManageViewModel appManageViewModel, boolean shouldReload) {
        appName.setText(appManageViewModel.getTitle());

        if(shouldReload) {
            featuresProgress.setVisibility(View.GONE);
            ic_firewall.setVisibility(View.VISIBLE);
            ic_snooze.setVisibility(View.VISIBLE);
            ic_adblock.setVisibility(View.VISIBLE);

            // The firewall icon counts as on when either the mobile or the Wi-Fi flag is set;
            // mobile off and Wi-Fi on still tints it.
            tintIcon(ic_firewall, (appManageViewModel.getIsFirewallMobileEnabled() || appManageViewModel.getIsFirewallWifiEnabled()));
            tintIcon(ic_snooze, appManageViewModel.getIsSnoozeEnabled());
            tintIcon(ic_adblock, appManageViewModel.getIsBlocked());
        } else {
            featuresProgress.setVisibility(View.VISIBLE);
            ic_firewall.setVisibility(View.GONE);
            ic_snooze.setVisibility(View.GONE);
            ic_adblock.setVisibility(View.GONE);
        }

    }

    private void tintIcon(ImageView iconView, boolean shouldTint) {
        // colorPrimary marks an active feature and Color_Gray an inactive one; every call sets a
        // filter, so a recycled row never keeps the previous item's tint.
        if(shouldTint) {
            iconView.setColorFilter(ContextCompat.getColor(iconView.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            iconView.setColorFilter(ContextCompat.getColor(iconView.getContext(), com.pelvitec.adclear.R.color.Color_Gray), PorterDuff.Mode.SRC_IN);
        }
    }

    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
