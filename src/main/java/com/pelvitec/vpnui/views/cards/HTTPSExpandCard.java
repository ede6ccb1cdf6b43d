/*
 * Shows an expandable card with a title, a description and an image. A learn-more button and an
 * optional dropdown arrow both toggle expansion. Title, description and image resource are fixed
 * at construction and applied when the views are bound. When an expand or collapse animation ends,
 * the card logs an analytics event and swaps the arrow between up and down; on expand, it also
 * scrolls the given ScrollView to its bottom.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

public class HTTPSExpandCard extends BaseCard2 {
    TextView titleView;
    Button learnMoreButton;
    String title;
    TextView descriptionView;
    String description;
    ImageView imageView;
    int imageResId;
    ImageView dropdownIcon;
    ScrollView scrollView;

    /**
     * Without a ScrollView, the card expands in place and nothing is scrolled.
     */
    public HTTPSExpandCard(Context context, String title, String description, int imageResId) {
        super(context, R.layout.card_expandable_https_description);
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
    }

    /**
     * After each expand, the given ScrollView is scrolled to its bottom by the expand-end
     * listener.
     */
    public HTTPSExpandCard(Context context, String title, String description, int imageResId, ScrollView scrollView) {
        super(context, R.layout.card_expandable_https_description);
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
        this.scrollView = scrollView;
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // A null view leaves every field unbound, and updateDropdownStatus then does nothing
        // because dropdownIcon stays null.
        if (view != null) {
            learnMoreButton = (Button) view.findViewById(R.id.learn_more_btn);
            if (learnMoreButton != null) {
                setViewToClickToExpand(ViewToClickToExpand.builder().setupView(learnMoreButton));
            }

            titleView = (TextView) view.findViewById(com.pelvitec.util.R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(com.pelvitec.util.R.id.image);
            dropdownIcon = (ImageView) view.findViewById(R.id.dropdown_icon);

            // Each view is optional, and any that is missing from the layout is skipped.
            if (titleView != null) {
                titleView.setText(title);
            }
            if (descriptionView != null) {
                descriptionView.setText(description);
            }
            if (imageView != null) {
                // imageResId must name an existing drawable, since Resources.getDrawable throws
                // for an unknown id.
                imageView.setImageDrawable(view.getResources().getDrawable(imageResId));
            }

            if (dropdownIcon != null) {
                // The arrow is shown and wired only when the layout has it; tapping it toggles
                // between expanded and collapsed.
                dropdownIcon.setVisibility(View.VISIBLE);
                dropdownIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doToogleExpand();
                    }
                });
            }

            setOnExpandAnimatorEndListener(new Card.OnExpandAnimatorEndListener() {
                @Override
                public void onExpandEnd(Card card) {
                    // The label is the title followed directly by the action text. For example,
                    // the title "Privacy" logs "PrivacyOn expand".
                    AnalyticsLogger.logContentSelected(HTTPSExpandCard.this.getClass().getSimpleName(), title + "On expand");
                    // Runs when the animation ends, so the arrow changes once the card has
                    // finished opening.
                    updateDropdownStatus();
                    if(scrollView != null){
                        scrollView.setSmoothScrollingEnabled(true);
                        // FOCUS_DOWN jumps to the bottom of the ScrollView's content, and enabling
                        // smooth scrolling first makes the move animated.
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });

            setOnCollapseAnimatorEndListener(new Card.OnCollapseAnimatorEndListener() {
                @Override
                public void onCollapseEnd(Card card) {
                    AnalyticsLogger.logContentSelected(HTTPSExpandCard.this.getClass().getSimpleName(), title + "On collapse");
                    updateDropdownStatus();
                }
            });
        }
    }

    /**
     * The arrow points up while the card is expanded and down while it is collapsed. Does nothing
     * when no dropdown icon was bound.
     */
    public void updateDropdownStatus() {
        if (dropdownIcon != null) {
            if (isExpanded()) {
                dropdownIcon.setImageDrawable(cardContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
            } else {
                dropdownIcon.setImageDrawable(cardContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            }
        }


    }

}
