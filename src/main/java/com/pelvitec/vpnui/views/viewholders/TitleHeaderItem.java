package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.util.R;

/**
 * Section title row of a list.
 */
public class TitleHeaderItem extends RecyclerView.ViewHolder {

    private final TextView title;

    public TitleHeaderItem(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
