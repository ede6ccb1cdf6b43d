/*
 * Stand-in for cardslib's Card: a card whose inner layout is inflated by the CardViewNative that
 * shows it, with an optional header and an expand area that a chosen view opens and closes.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class Card extends BaseCard {

    protected int mInnerLayout;
    private CardHeader header;
    private CardExpand expand;
    private ViewToClickToExpand viewToClickToExpand;
    private boolean expanded;
    private OnExpandAnimatorEndListener onExpandAnimatorEndListener;
    private OnCollapseAnimatorEndListener onCollapseAnimatorEndListener;
    private CardViewNative cardView;

    public Card(Context context, int innerLayout) {
        super(context);
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /** Binds the card's values to its inflated inner layout; cards override it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    /** The card's background; null keeps the view's own. */
    public Drawable getBackgroundResource() {
        return null;
    }

    public void addCardHeader(CardHeader header) {
        this.header = header;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public void addCardExpand(CardExpand expand) {
        this.expand = expand;
    }

    public CardExpand getCardExpand() {
        return expand;
    }

    public void setViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        this.viewToClickToExpand = viewToClickToExpand;
        if (cardView != null) {
            cardView.bindViewToClickToExpand(viewToClickToExpand);
        }
    }

    public ViewToClickToExpand getViewToClickToExpand() {
        return viewToClickToExpand;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void doCollapse() {
        setExpanded(false);
    }

    public void doToogleExpand() {
        setExpanded(!expanded);
    }

    private void setExpanded(boolean expand) {
        if (expanded == expand) {
            return;
        }
        expanded = expand;
        if (cardView != null) {
            cardView.showExpanded(expand);
        }
        // There is no animation, so the animation has ended as soon as the state changed.
        if (expand && onExpandAnimatorEndListener != null) {
            onExpandAnimatorEndListener.onExpandEnd(this);
        } else if (!expand && onCollapseAnimatorEndListener != null) {
            onCollapseAnimatorEndListener.onCollapseEnd(this);
        }
    }

    public void setOnExpandAnimatorEndListener(OnExpandAnimatorEndListener listener) {
        onExpandAnimatorEndListener = listener;
    }

    public void setOnCollapseAnimatorEndListener(OnCollapseAnimatorEndListener listener) {
        onCollapseAnimatorEndListener = listener;
    }

    /** Binds the card's values to its views again. */
    public void notifyDataSetChanged() {
        if (cardView != null) {
            cardView.refreshCard(this);
        }
    }

    /** Called by the view that shows this card. */
    public void setCardView(CardViewNative cardView) {
        this.cardView = cardView;
    }

    public CardViewNative getCardView() {
        return cardView;
    }

    public interface OnExpandAnimatorEndListener {
        void onExpandEnd(Card card);
    }

    public interface OnCollapseAnimatorEndListener {
        void onCollapseEnd(Card card);
    }
}
