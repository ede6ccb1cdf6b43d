/*
 * RecyclerView holder base that keeps the host activity, typed as T, from construction and exposes
 * it read-only through getActivityInstance.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {


    private T activity;

    public final T getActivityInstance() {
        return activity;
    }

    protected BaseViewHolder(T activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }
}
