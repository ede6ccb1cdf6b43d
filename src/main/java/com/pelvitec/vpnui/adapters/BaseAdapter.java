package com.pelvitec.vpnui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * Base adapter class for RecyclerView.
 *
 * @param <T> Corresponds to the activity in which the view this adapter is associated with.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private T activityInstance;

    @SuppressWarnings("unchecked")
    public BaseAdapter(Activity activity) {
        activityInstance = (T) activity;
    }

    /**
     * Final, so every subclass reads the activity through this one accessor.
     */
    public final T getActivityInstance() {
        return activityInstance;
    }

}
