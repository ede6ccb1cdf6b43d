package com.pelvitec.vpnui.activity;

import android.widget.BaseAdapter;

/**
 * Base for swipe-menu lists; subclasses can turn off swiping per row.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * Whether swiping is enabled for the row at the given position.
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }



}
