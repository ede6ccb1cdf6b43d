/*
 * Stand-in for cardslib's CardHeader: a title line over the card, with an overflow button that
 * opens a popup menu and reports the item chosen.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardHeader extends BaseCard {

    private boolean buttonOverflowVisible;
    private int popupMenu;
    private OnClickCardHeaderPopupMenuListener popupMenuListener;

    public CardHeader(Context context) {
        super(context);
    }

    public boolean isButtonOverflowVisible() {
        return buttonOverflowVisible;
    }

    public void setButtonOverflowVisible(boolean visible) {
        buttonOverflowVisible = visible;
    }

    public void setPopupMenu(int menuRes, OnClickCardHeaderPopupMenuListener listener) {
        popupMenu = menuRes;
        popupMenuListener = listener;
    }

    public int getPopupMenu() {
        return popupMenu;
    }

    public OnClickCardHeaderPopupMenuListener getPopupMenuListener() {
        return popupMenuListener;
    }

    public interface OnClickCardHeaderPopupMenuListener {
        void onMenuItemClick(BaseCard card, MenuItem item);
    }
}
