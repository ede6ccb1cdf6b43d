/*
 * Card for one app with a switch that turns blocking for it on or off. setupInnerViewElements
 * fills in the name, status text and icon, then sets up the switch in one of two modes. A
 * forbidden app gets a disabled, unchecked switch and a help button that opens a dialog explaining
 * why it is bypassed. Any other app gets a switch that starts checked if it is blocked or
 * preferred, and user changes go to the OnCardSwitch listener as onPosSwitch or onNegSwitch with
 * the card itself. getSwitchState lets callers read the switch back as an int.
 */
package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.views.dialogs.SimpleDialogFragment;

public class AppSwitchCard extends BaseCard2<AppSwitchCard.OnCardSwitch> {
    public String appName = "";
    public String blockStatus = "";
    public Drawable appIcon = null;
    public String tag;
    public String packageName;
    /**
     * Boxed Boolean. The else branch of setupInnerViewElements unboxes preferred and blocked, so
     * neither may be null there.
     */
    public Boolean preferred;
    public Boolean blocked;
    SwitchCompat enableSwitch;
    /**
     * Unboxed through getForbidden() on every setup, so it must not be null.
     */
    private Boolean forbidden;
    private ImageButton helpButton;
    /**
     * Only stored and returned here, for callers that track where the card sits.
     */
    private int index;

    public AppSwitchCard(Context context, Activity activity, String tag, String appName, String blockStatus, Drawable appIcon, String packageName, Boolean forbidden, Boolean preferred, Boolean blocked) {
        super(activity, context, R.layout.card_app_switch);

        this.tag = tag;
        this.appName = appName;
        this.blockStatus = blockStatus;
        this.appIcon = appIcon;
        this.packageName = packageName;
        this.forbidden = forbidden;
        this.preferred = preferred;
        this.blocked = blocked;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        TextView nameView = (TextView) view.findViewById(R.id.app_name);
        nameView.setText(appName);

        TextView blockStatusView = (TextView) view.findViewById(R.id.block_status);
        blockStatusView.setText(blockStatus);

        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
        iconView.setImageDrawable(appIcon);

        helpButton = (ImageButton) view.findViewById(R.id.help_button);
        helpButton.setVisibility(View.GONE);

        enableSwitch = (SwitchCompat) view.findViewById(R.id.enable_switch);

        // The old listener is dropped before setChecked below, so changing the state from code
        // does not fire onPosSwitch or onNegSwitch. On a reused view it would otherwise fire a
        // listener bound to another card.
        enableSwitch.setOnCheckedChangeListener(null);

        if (getForbidden()) {
            LOG.debug("App is forbidden: " + packageName);
            enableSwitch.setChecked(false);
            enableSwitch.setEnabled(false);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message comes from Utils.getBypassReason for this card's package.
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(Utils.getBypassReason(packageName), context.getString(R.string.got_it_button));
                    Activity dialogActivity = Utils.getActivity(view.getContext());
                    // The dialog is shown only when a host activity is found and is not finishing.
                    // showAllowingStateLoss lets it appear even after state has been saved.
                    if (dialogActivity != null && !dialogActivity.isFinishing()) {
                        dialog.showAllowingStateLoss(dialogActivity.getFragmentManager(), "bypassAppExplanationDialog");
                    }
                }
            });
        } else {
            // The listener is attached only after this call, so this initial state reaches no one.
            enableSwitch.setChecked(blocked || preferred);
            enableSwitch.setEnabled(true);

            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        LOG.debug("Setting blocked: " + packageName);
                        getListener().onPosSwitch(AppSwitchCard.this);

                    } else {
                        LOG.debug("Setting bypass: " + packageName);
                        getListener().onNegSwitch(AppSwitchCard.this);
                    }
                }
            });
        }
    }

    /**
     * Returns -1 until the inner view has been set up at least once, then 1 if checked and 0 if
     * not.
     */
    public int getSwitchState() {
        if (enableSwitch == null) {
            return -1;
        }

        if (enableSwitch.isChecked()) {
            return 1;
        }

        return 0;
    }

    public Boolean getForbidden() {
        return forbidden;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Changes only the model. The switch picks it up on the next setupInnerViewElements.
     */
    public void setBlocked(boolean ischecked) {
        blocked = ischecked;
    }

    public interface OnCardSwitch {
        void onNegSwitch(AppSwitchCard appSwitchCard);

        void onPosSwitch(AppSwitchCard appSwitchCard);

    }
}
