/*
 * RecyclerView row showing an app's title and a block count. ButterKnife binds the views in the
 * constructor, which also forces the title and count to be visible. bindData fills them from a
 * BlockedApp and attaches the caller's click listener to the whole item view.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.asimov.ocengine.common.BlockedApp;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.R;

public class AppListViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView appName;

    @BindView(R.id.icon)
    public ImageView appIcon;

    @BindView(com.pelvitec.adclear.R.id.block_count)
    TextView blockCount;

    @BindView(com.pelvitec.adclear.R.id.app_item)
    public View listItem;

    public AppListViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        showViews();
    }

    public void bindData(BlockedApp blockedApp, View.OnClickListener clickListener) {
        appName.setText(blockedApp.getAppTitle());
        blockCount.setText(formatBlockCount(blockedApp.getBlockCount(), blockedApp.getType()));
        listItem.setOnClickListener(clickListener);
    }

    /**
     * The unit depends only on type: TYPE_EASYLIST_BLOCKED_AD with count 12 gives "12 ads", and
     * any other type gives "12 pkt".
     */
    private String formatBlockCount(int count, int type) {
        if (type == BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue()) {
            return count + " ads";
        } else {
            return count + " pkt";
        }
    }

    private void showViews() {
        appName.setVisibility(View.VISIBLE);
        blockCount.setVisibility(View.VISIBLE);
    }

    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
