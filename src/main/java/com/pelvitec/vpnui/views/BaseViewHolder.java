package com.pelvitec.vpnui.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvitec.vpnui.adapters.BaseAdapter;

/**
 * Базовый ViewHolder, предоставляющий ссылку на наследник BaseAdapter.
 *
 * @param <T> Тип интерфей-слушатель, который вызывает элемент View
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T activityInstance;

    BaseViewHolder(BaseAdapter adapter, View itemView) {
        super(itemView);
        // This cast is unchecked. If the adapter does not implement T, the ClassCastException
        // appears where getActivityInstance() is used, not here.
        activityInstance = (T) adapter;
    }

    public final T getActivityInstance() {
        return activityInstance;
    }
}
