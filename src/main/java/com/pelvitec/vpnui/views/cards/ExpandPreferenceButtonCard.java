/*
 * Preference card with a title, an action button whose click goes to the listener from the
 * constructor, and, when expandable, a learn-more button and dropdown arrow that expand or
 * collapse the card. At the end of each expand or collapse animation it logs an event and flips
 * the arrow; after an expand it also scrolls the given ScrollView so the grown card comes into
 * view. setExpansionHeight should be called before expanding, because that scroll estimate adds a
 * fraction of the card's height.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

public class ExpandPreferenceButtonCard extends BasePreferenceCard {
    Button learnMoreButton;
    Button clearCacheButton;
    ImageView dropdownIcon;
    View.OnClickListener clickListener;
    Boolean expandable;
    String buttonLabel;    // For logging only

    View cardView;
    int cardHeight;
    ScrollView scrollView;
    /**
     * A fraction of the card's height, not pixels: 0.5 adds half the measured card height to the
     * scroll estimate.
     */
    float expansionHeight;        // Used to compensate for the expansion prior to getting final view height

    public ExpandPreferenceButtonCard(Context context, String title, View.OnClickListener onClickListener, boolean isExpandable) {
        super(context,  title, R.layout.card_expand_button_preference);
        this.expandable = isExpandable;
        this.clickListener = onClickListener;
    }

    /**
     * Without a ScrollView the card expands but never scrolls.
     */
    public ExpandPreferenceButtonCard(Context context, String title, View.OnClickListener onClickListener, boolean isExpandable, ScrollView scrollView) {
        super(context,  title, R.layout.card_expand_button_preference);
        this.expandable = isExpandable;
        this.clickListener = onClickListener;
        this.scrollView = scrollView;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view != null) {
            // super fills the title before the buttons are looked up.
            super.setupInnerViewElements(parent, view);
            clearCacheButton = (Button) view.findViewById(R.id.clear_cache_button);
            clearCacheButton.setOnClickListener(this.clickListener);
            learnMoreButton = (Button) view.findViewById(R.id.learn_more_btn);
            dropdownIcon = (ImageView) view.findViewById(R.id.dropdown_icon);

            cardView = view;

            // When expandable, both the learn-more button and the arrow toggle the card; the
            // end-of-animation listeners are installed only if the arrow exists.
            if (expandable) {
                if (learnMoreButton != null) {
                    ViewToClickToExpand viewToClickToExpand =
                            ViewToClickToExpand.builder().setupView(learnMoreButton);
                    setViewToClickToExpand(viewToClickToExpand);
                }
                if (dropdownIcon != null) {
                    dropdownIcon.setVisibility(View.VISIBLE);
                    dropdownIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExpandPreferenceButtonCard.this.doToogleExpand();

                        }
                    });
                    setExpandAnimation();
                }
            }
            else {
                learnMoreButton.setVisibility(View.GONE);
            }
        }
        // Records the height at setup time; onExpandEnd measures again into a local of the same
        // name.
        cardHeight = view.getHeight();
    }

    /**
     * The label is kept even before setup because the animation logs use it; the button itself
     * shows it upper-cased.
     */
    public void setButtonText(String text) {
        buttonLabel = text;
        if (clearCacheButton != null) {
            clearCacheButton.setText(text.toUpperCase());
            notifyDataSetChanged();
        }
    }

    /**
     * Besides disabling, the background switches between the accent colour and grey 500 so the
     * state is visible.
     */
    public void setButtonEnabled(boolean enabled) {
        if (clearCacheButton != null) {
            clearCacheButton.setEnabled(enabled);
            if(enabled) {
                clearCacheButton.setBackgroundColor(context3.getResources().getColor(R.color.colorAccent));
            }
            else  {
                clearCacheButton.setBackgroundColor(context3.getResources().getColor(R.color.md_grey_500));
            }
            notifyDataSetChanged();
        }
    }

    public void setExpandAnimation() {
        setOnExpandAnimatorEndListener(new OnExpandAnimatorEndListener() {
            @Override
            public void onExpandEnd(Card card) {
                AnalyticsLogger.logContentSelected(ExpandPreferenceButtonCard.this.getClass().getSimpleName(), buttonLabel + " On expand end");
                updateDropdownStatus();
                if (scrollView != null) {
                    int currentScrollPosition = scrollView.getScrollY();
                    int scrollViewHeight = scrollView.getHeight();
                    int cardHeight = cardView.getHeight();
                    int[] location = {0, 0};
                    cardView.getLocationInWindow(location);
                    int cardLocation = location[1];

                    int totalHeight = cardHeight + cardLocation;

                    // Pixels by which the card's bottom, plus the extra expansion fraction, passes
                    // the scroll view's height. Example: card 200 high at window y 900, scroll
                    // view 1000 high, fraction 0.5 gives 900 + 200 + 100 - 1000 = 200, so the view
                    // scrolls down 200 from its current position; zero or less means no scroll.
                    int offset = (totalHeight + (int)(cardHeight * expansionHeight) - scrollViewHeight);

                    LOG.finetrace("onExpandEnd(): currentScrollPosition:" + currentScrollPosition + " cardLocation:" + cardLocation +
                            " cardHeight:" + cardHeight + " scrollViewHeight:" + scrollViewHeight);

                    if (offset > 0) {
                        scrollView.setSmoothScrollingEnabled(true);
                        scrollView.smoothScrollTo(0, currentScrollPosition + offset);
                    }
                }
            }
        });

        setOnCollapseAnimatorEndListener(new OnCollapseAnimatorEndListener() {
            @Override
            public void onCollapseEnd(Card card) {
                AnalyticsLogger.logContentSelected(ExpandPreferenceButtonCard.this.getClass().getSimpleName(), buttonLabel + " On collapse");
                updateDropdownStatus();
             }
        });
    }

    public void setExpansionHeight(float height) {
        expansionHeight = height;
    }

    /**
     * Called from both end listeners, so the arrow follows the card's final state: up when
     * expanded, down when collapsed.
     */
    public void updateDropdownStatus() {
        if (dropdownIcon != null) {
            if (isExpanded()) {
                dropdownIcon.setImageDrawable(context3.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp));
            } else {
                dropdownIcon.setImageDrawable(context3.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            }
        }
    }
}
