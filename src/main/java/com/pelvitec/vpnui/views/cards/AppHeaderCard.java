/*
 * Values given to the constructor are only applied in setupInnerViewElements, once the layout is
 * inflated; the learn-more button becomes the control that expands the card, and later calls can
 * hide that button or reveal a description line.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;

import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

//Class to create card for displaying the basic facts of an app - name, version and icon.
public class AppHeaderCard extends BaseCard {
    String title;
    String version;
    Drawable icon;
    Context context2;
    TextView nameView;
    TextView versionView;
    ImageView iconView;
    TextView descriptionView;
    Button expandButton;

    public AppHeaderCard(Context context, String title, String version, Drawable icon) {
        super(context, R.layout.card_app_header);

        this.title = title;
        this.version = version;
        this.icon = icon;
        context2 = context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        // Each view is looked up and null-checked on its own, so a layout lacking one of these ids
        // still shows the others.
        if (view != null) {
            nameView = (TextView) view.findViewById(R.id.app_name);
            versionView = (TextView) view.findViewById(R.id.version);
            iconView = (ImageView) view.findViewById(R.id.app_icon);
            descriptionView = (TextView) view.findViewById(R.id.app_bypass_description);
            expandButton = (Button) view.findViewById(R.id.learn_more_btn);
            if (nameView != null)
            {
                nameView.setText(title);
            }
            if (versionView != null)
            {
                versionView.setText(version);
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(icon);
            }
            if (expandButton != null)
            {
                // Registering the button through ViewToClickToExpand lets the card library toggle
                // expansion on its clicks without a listener here.
                ViewToClickToExpand viewToClickToExpand =
                        ViewToClickToExpand.builder().setupView(expandButton);
                setViewToClickToExpand(viewToClickToExpand);
            }
        }
    }

    /**
     * Takes a View visibility constant; does nothing until setupInnerViewElements has found the
     * button.
     */
    public void setExpandBtnVisibility( int visibility) {
        if (expandButton != null) {
            expandButton.setVisibility(visibility);
            notifyDataSetChanged();
        }
    }

    /**
     * The description view is made visible here; before the views are found the text is dropped
     * rather than stored.
     */
    public void setDescriptionViewText(String description) {
        if (descriptionView != null) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }
    }

}
