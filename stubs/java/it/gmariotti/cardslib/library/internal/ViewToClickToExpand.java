/*
 * Stand-in for cardslib's ViewToClickToExpand: names the view whose click expands or collapses a
 * card.
 */
package it.gmariotti.cardslib.library.internal;

import android.view.View;

public class ViewToClickToExpand {

    private View view;

    public static ViewToClickToExpand builder() {
        return new ViewToClickToExpand();
    }

    public ViewToClickToExpand setupView(View view) {
        this.view = view;
        return this;
    }

    public View getViewToClick() {
        return view;
    }
}
