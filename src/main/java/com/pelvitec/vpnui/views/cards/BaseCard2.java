package com.pelvitec.vpnui.views.cards;

import android.app.Activity;
import android.content.Context;

/**
 * A BaseCard whose activity is also the listener its events go to. cardContext is the context the
 * card was made with.
 */
abstract class BaseCard2<T> extends BaseCard<T> {
    Context cardContext;

    BaseCard2(Context context, int innerLayout) {
        super(context, innerLayout);
        cardContext = context;
    }

    BaseCard2(Activity activity, Context context, int innerLayout) {
        super(activity, context, innerLayout);
        cardContext = context;
    }

    /**
     * Null when the card was made without an activity.
     */
    T getListener() {
        return getActivity();
    }
}
