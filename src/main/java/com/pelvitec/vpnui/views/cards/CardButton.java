/*
 * Card showing a title, description, tinted image and one button; a click logs an analytics event
 * and hands the card to the OnButtonClicked implementation passed in as the activity, which
 * decides what happens next.
 */
package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

/**
 * Generic Card-Button class to display a "learn more" link
 */
public class CardButton extends BaseCard<CardButton.OnButtonClicked> {

    private String buttonText;
    private String title;
    private String description;
    private Drawable image;

    /**
     * Implemented by the hosting activity; getActivity returns it typed by the card's generic
     * parameter.
     */
    public interface OnButtonClicked {
        void onButtonClicked(CardButton card);
    }

    /**
     * Context and activity are both handed to BaseCard; the layout is fixed to the expandable
     * description card.
     */
    public CardButton(Context context, String title, String description, Drawable image, String buttonText, Activity activity, String id) {
        super(activity, context, R.layout.card_expandable_https_description);
        this.title = title;
        this.description = description;
        this.image = image;
        this.buttonText = buttonText;
        this.setId(id);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view != null) {
            // Every view here is optional; an id missing from the layout is simply skipped.
            Button button = (Button) view.findViewById(R.id.learn_more_btn);
            if (button != null)
            {
                button.setText(buttonText);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged with the class name and the title plus " On Click", then the
                        // callback receives this card so one receiver can serve several cards.
                        AnalyticsLogger.logContentSelected(CardButton.this.getClass().getSimpleName(), title + " On Click");
                        CardButton.this.getActivity().onButtonClicked(CardButton.this);
                    }
                });
            }

            TextView titleView = (TextView) view.findViewById((com.pelvitec.util.R.id.title));
            TextView descriptionView = (TextView) view.findViewById((R.id.description));
            ImageView iconView = (ImageView) view.findViewById(com.pelvitec.util.R.id.image);

            if (titleView != null)
            {
                titleView.setText(title);
            }
            if (descriptionView != null)
            {
                descriptionView.setText(description);
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(image);
                // The image is tinted with the primary text colour whatever colours the drawable
                // carries.
                iconView.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimary));
            }
        }
    }
}
