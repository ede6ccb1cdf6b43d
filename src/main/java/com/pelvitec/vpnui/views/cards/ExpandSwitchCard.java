/*
 * Shows a title, a description and a switch on an expandable card, and tells its listener whether
 * the switch was turned on or off. setupInnerViewElements binds the views and fills them from the
 * stored title and description. The setters store values and also push them into the views once
 * those are bound. setEnableSwitch changes the switch without firing the listener, and
 * setPartialSwitch recolours it by a status code. getChecked, setEnableSwitch,
 * setLearnMoreBtnVisibility and setPartialSwitch read bound views, so they belong after
 * setupInnerViewElements.
 */
package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvitec.adclear.R;

import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

/**
 * An expandable card with a title, a description and a switch. Toggling the switch
 * is reported to the card's {@link OnCardSwitch} listener.
 **/
public class ExpandSwitchCard extends BaseCard2<ExpandSwitchCard.OnCardSwitch>
{
    private TextView titleView;
    private String title;
    private TextView descriptionView;
    private String description;

    private Button learnMoreButton;

    private SwitchCompat switchView;
    private CompoundButton.OnCheckedChangeListener checkListener;

    public ExpandSwitchCard(Context context, Activity activity)
    {
        super(activity, context, R.layout.card_switch);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view)
    {
        switchView = (SwitchCompat) view.findViewById(R.id.card_switch);
        // Kept in a field so setEnableSwitch can detach and then reattach this same listener. Any
        // checked change, whether by the user or by code, reaches the card's listener: true calls
        // onPosSwitch and false calls onNegSwitch.
        checkListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    getListener().onPosSwitch(ExpandSwitchCard.this);
                }
                else
                {
                    getListener().onNegSwitch(ExpandSwitchCard.this);
                }
            }
        };

        switchView.setOnCheckedChangeListener(checkListener);

        titleView = (TextView) view.findViewById(R.id.card_title);
        // A null or empty title leaves the layout's own text in place. A title set before setup is
        // applied here, because the setter could not reach the view then.
        if (!TextUtils.isEmpty(title))
        {
            titleView.setText(title);
        }

        descriptionView = (TextView) view.findViewById(R.id.card_description);
        if (!TextUtils.isEmpty(description))
        {
            descriptionView.setText(description);
        }

        learnMoreButton = (Button) view.findViewById(R.id.learn_more_btn);
        // The learn-more button is optional in the layout; when it is present, tapping it expands
        // the card.
        if (learnMoreButton != null)
        {
            setViewToClickToExpand(ViewToClickToExpand.builder().setupView(learnMoreButton));
        }
    }

    public boolean getChecked()
    {
        // Reads the live switch rather than a stored flag, so it reflects both user toggles and
        // setEnableSwitch.
        return switchView.isChecked();
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public void setTitle(String title)
    {
        this.title = title;
        // Before setup the view is null, so the title is only stored and then applied in
        // setupInnerViewElements.
        if (titleView != null)
        {
            titleView.setText(this.title);
        }
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
        if (descriptionView != null)
        {
            descriptionView.setText(this.description);
        }
    }

    public void setEnableSwitch(boolean enable)
    {
        // Detach the listener so that setting the state here does not fire the callbacks
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(enable);
        // Reattached so that later user toggles still reach the listener.
        switchView.setOnCheckedChangeListener(checkListener);
    }

    public void setLearnMoreBtnVisibility(int visibility)
    {
        learnMoreButton.setVisibility(visibility);
        // The card is collapsed on every call, whatever visibility is passed.
        doCollapse();
    }

    public interface OnCardSwitch
    {
        void onPosSwitch(ExpandSwitchCard card);

        void onNegSwitch(ExpandSwitchCard card);
    }

    /**
     * Tints the switch thumb and track by status: 0 accent, 1 gray, 3 yellow.
     */
    public void setPartialSwitch(int status)
    {
        // Below Jelly Bean nothing is tinted and the card is not refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            switch (status)
            {
                // Thumb and track take opposite shades. For status 0 with the switch on, the thumb
                // gets colorAccent and the track colorLtAccent; with it off, the two swap.
                // MULTIPLY multiplies the drawable's own colours by the tint rather than painting
                // over them.
                case 0:
                    switchView.getThumbDrawable().setColorFilter(switchView.isChecked() ?
                            ContextCompat.getColor(cardContext, R.color.colorAccent) : ContextCompat.getColor(cardContext, R.color.colorLtAccent), PorterDuff.Mode.MULTIPLY);
                    switchView.getTrackDrawable().setColorFilter(!switchView.isChecked() ?
                            ContextCompat.getColor(cardContext, R.color.colorAccent) : ContextCompat.getColor(cardContext, R.color.colorLtAccent), PorterDuff.Mode.MULTIPLY);
                    break;
                case 1:
                    switchView.getThumbDrawable().setColorFilter(switchView.isChecked() ?
                            ContextCompat.getColor(cardContext, R.color.sysGray) : ContextCompat.getColor(cardContext, R.color.sysWhite), PorterDuff.Mode.MULTIPLY);
                    switchView.getTrackDrawable().setColorFilter(!switchView.isChecked() ?
                            ContextCompat.getColor(cardContext, R.color.sysGray) : ContextCompat.getColor(cardContext, R.color.sysWhite), PorterDuff.Mode.MULTIPLY);
                    break;
                case 3:
                    switchView.getThumbDrawable().setColorFilter(switchView.isChecked() ?
                            ContextCompat.getColor(cardContext, R.color.sysYellow) : ContextCompat.getColor(cardContext, R.color.sysLtYellow), PorterDuff.Mode.MULTIPLY);
                    switchView.getTrackDrawable().setColorFilter(!switchView.isChecked() ?
                            ContextCompat.getColor(cardContext, R.color.sysYellow) : ContextCompat.getColor(cardContext, R.color.sysLtYellow), PorterDuff.Mode.MULTIPLY);
                    break;
            }
            // Runs for any status, including codes without a case, which leave the tint as it was.
            notifyDataSetChanged();
        }

    }
}
