/*
 * Abstract base for cardslib cards. It keeps the context, a logger and, optionally, the hosting
 * activity cast to the type parameter T.
 */
package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;

import com.pelvitec.util.Logger;

import it.gmariotti.cardslib.library.internal.Card;

abstract class BaseCard<T> extends Card {
    protected Logger LOG;
    Context context;
    private T activity;

    BaseCard(Context context, int innerLayout) {
        super(context, innerLayout);
        this.context = context;
        LOG = Logger.getLogger(getClass());
    }

    BaseCard(Activity activity, Context context, int innerLayout) {
        super(context, innerLayout);
        this.context = context;
        this.activity = (T) activity;
        LOG = Logger.getLogger(activity.getClass());
    }

    /**
     * Returns null when the card was built with the context-only constructor.
     */
    final T getActivity() {
        return activity;
    }
}
