/*
 * Stand-in for cardslib's CardExpand: the area below a card that shows when the card expands.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardExpand extends BaseCard {

    protected int mInnerLayout;

    public CardExpand(Context context, int innerLayout) {
        super(context);
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
