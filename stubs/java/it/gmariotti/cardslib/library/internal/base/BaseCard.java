/*
 * Stand-in for the cardslib library (it.gmariotti.cardslib, cards for Android lists; not served on
 * Maven Central at the API the app uses): what every card part shares, its context, id and title.
 */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

public abstract class BaseCard {

    protected Context mContext;
    protected String mId;
    protected String mTitle;

    protected BaseCard(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
