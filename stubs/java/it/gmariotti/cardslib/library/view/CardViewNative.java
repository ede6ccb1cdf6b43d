/*
 * Stand-in for cardslib's CardViewNative: the view that shows one card, its header line (title and
 * overflow menu), its inflated inner layout and, while expanded, its expand area.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardExpand;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

public class CardViewNative extends FrameLayout {

    private Card card;
    private LinearLayout container;
    private TextView headerTitle;
    private View innerView;
    private View expandView;

    public CardViewNative(Context context) {
        super(context);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Card getCard() {
        return card;
    }

    /** Builds the card's views and has the card bind its values to them. */
    public void setCard(Card card) {
        if (this.card != null && this.card != card && this.card.getCardView() == this) {
            this.card.setCardView(null);
        }
        this.card = card;
        card.setCardView(this);
        removeAllViews();
        headerTitle = null;
        expandView = null;
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Drawable background = card.getBackgroundResource();
        if (background != null) {
            setBackground(background);
        }
        if (card.getCardHeader() != null) {
            container.addView(buildHeader(card.getCardHeader()));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        innerView = inflater.inflate(card.getInnerLayout(), container, false);
        container.addView(innerView);
        CardExpand expand = card.getCardExpand();
        if (expand != null) {
            expandView = inflater.inflate(expand.getInnerLayout(), container, false);
            container.addView(expandView);
            expand.setupInnerViewElements(container, expandView);
        }
        card.setupInnerViewElements(container, innerView);
        bindViewToClickToExpand(card.getViewToClickToExpand());
        showExpanded(card.isExpanded());
    }

    /** Binds the card's values to the views already built. */
    public void refreshCard(Card card) {
        if (card != this.card || innerView == null) {
            setCard(card);
            return;
        }
        if (headerTitle != null) {
            headerTitle.setText(card.getCardHeader().getTitle());
        }
        if (expandView != null) {
            card.getCardExpand().setupInnerViewElements(container, expandView);
        }
        card.setupInnerViewElements(container, innerView);
        bindViewToClickToExpand(card.getViewToClickToExpand());
        showExpanded(card.isExpanded());
    }

    public void bindViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        if (viewToClickToExpand == null || viewToClickToExpand.getViewToClick() == null) {
            return;
        }
        viewToClickToExpand.getViewToClick().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card != null) {
                    card.doToogleExpand();
                }
            }
        });
    }

    public void showExpanded(boolean expanded) {
        if (expandView != null) {
            expandView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    private View buildHeader(final CardHeader header) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        headerTitle = new TextView(getContext());
        headerTitle.setText(header.getTitle());
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        headerTitle.setPadding(padding, padding, padding, padding);
        row.addView(headerTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (header.isButtonOverflowVisible()) {
            final ImageButton overflow = new ImageButton(getContext());
            overflow.setImageResource(android.R.drawable.ic_menu_more);
            overflow.setContentDescription("More options");
            overflow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), overflow);
                    popup.inflate(header.getPopupMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (header.getPopupMenuListener() != null) {
                                header.getPopupMenuListener().onMenuItemClick(card, item);
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            row.addView(overflow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }
}
