/*
 * Shows three features (ad blocking, firewall and doze), each with a switch and an icon button.
 * Setup reads each feature's current state from Utils to set the switches and the icon look.
 * Tapping a switch reports which feature changed to the listener, and tapping an icon opens that
 * feature's app management screen. updateCardStatus re-reads the states to refresh the icons,
 * leaving the switches as they are.
 */
package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.activity.AppManagement;
import com.pelvitec.vpnui.activity.DozeAppManagement;
import com.pelvitec.vpnui.activity.FirewallAppManagement;
import com.pelvitec.vpnui.util.Utils;

public class FeaturesCard extends BaseCard2<FeaturesCard.onFeatureChange> {

    public SwitchCompat firewallSwitch;
    public SwitchCompat dozeSwitch;
    ImageButton adblockButton;
    ImageButton firewallButton;
    ImageButton dozeButton;

    public SwitchCompat adblockSwitch;

    public FeaturesCard(Activity mActivity, Context mContext) {
        super(mActivity, mContext, R.layout.card_features_layout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);

        if (view != null) {
            adblockButton = (ImageButton) view.findViewById(R.id.adblock_button);
            firewallButton = (ImageButton) view.findViewById(R.id.firewall_button);
            dozeButton = (ImageButton) view.findViewById(R.id.doze_button);

            adblockSwitch = (SwitchCompat) view.findViewById(R.id.adblock_switch);
            firewallSwitch = (SwitchCompat) view.findViewById(R.id.firewall_switch);
            dozeSwitch = (SwitchCompat) view.findViewById(R.id.doze_switch);
        }

        // Ad blocking swaps between two drawables, while firewall and doze keep one icon each,
        // tinted black when enabled and gray when not.
        setButtonIcon(adblockButton, Utils.isAdBlockingEnabled());
        setButtonTint(firewallButton, Utils.isFirewallEnabled());
        setButtonTint(dozeButton, Utils.isDozeEnabled());

        // These setChecked calls do not reach the feature listener, because the switches report
        // through click listeners, which fire only on taps and not on programmatic changes.
        setSwitchChecked(adblockSwitch, Utils.isAdBlockingEnabled());
        setSwitchChecked(firewallSwitch, Utils.isFirewallEnabled());
        setSwitchChecked(dozeSwitch, Utils.isDozeEnabled());

        // The callback passes only the card and no state, so a listener that needs the new value
        // must read it from the public switch field.
        adblockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onAdBlockChange(FeaturesCard.this);
            }
        });

        firewallSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onFirewallChange(FeaturesCard.this);
            }
        });

        dozeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onDozeChange(FeaturesCard.this);
            }
        });

        // One listener serves all three buttons and picks the target activity by the clicked
        // view's id. An id without a case leaves the intent null, and nothing starts.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = null;
                switch (v.getId()) {
                    case R.id.adblock_button:
                        mIntent = new Intent(cardContext, AppManagement.class);
                        break;
                    case R.id.firewall_button:
                        mIntent = new Intent(cardContext, FirewallAppManagement.class);
                        break;
                    case R.id.doze_button:
                        mIntent = new Intent(cardContext, DozeAppManagement.class);
                        break;
                }
                if (mIntent != null) {
                    cardContext.startActivity(mIntent);
                }
            }
        };

        adblockButton.setOnClickListener(buttonClickListener);
        firewallButton.setOnClickListener(buttonClickListener);
        dozeButton.setOnClickListener(buttonClickListener);
    }

    private void setSwitchChecked(SwitchCompat mSwitch, boolean enabled) {
        mSwitch.setChecked(enabled);
    }

    private void setButtonTint(ImageButton imageButton, boolean enabled) {
        if (enabled) {
            // SRC_ATOP draws the colour only over the icon's opaque pixels, so the icon's
            // transparent areas stay transparent.
            imageButton.setColorFilter(ContextCompat.getColor(cardContext, R.color.sysBlack), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageButton.setColorFilter(ContextCompat.getColor(cardContext, R.color.sysGray), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setButtonIcon(ImageButton imageButton, boolean enabled) {
        if (enabled) {
            imageButton.setImageDrawable(ContextCompat.getDrawable(cardContext, R.drawable.ic_block_ads_icon));
        } else {
            imageButton.setImageDrawable(ContextCompat.getDrawable(cardContext, R.drawable.ic_block_ads_icon_grey));
        }

    }

    /**
     * Only the buttons are refreshed here; the switches keep whatever checked state they already
     * have.
     */
    public void updateCardStatus() {
        setButtonIcon(adblockButton, Utils.isAdBlockingEnabled());
        setButtonTint(firewallButton, Utils.isFirewallEnabled());
        setButtonTint(dozeButton, Utils.isDozeEnabled());
        notifyDataSetChanged();
    }

    public interface onFeatureChange {
        void onAdBlockChange(FeaturesCard card);

        void onFirewallChange(FeaturesCard card);

        void onDozeChange(FeaturesCard card);
    }
}
