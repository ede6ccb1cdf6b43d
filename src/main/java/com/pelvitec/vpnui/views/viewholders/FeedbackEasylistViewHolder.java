/*
 * Row holder that shows an EasyListInfo's name in its title view; the constructor makes that view
 * visible right after binding. bindData reads the public name field directly, so passing a null
 * easylist throws.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.util.R;

public class FeedbackEasylistViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView appName;

    public FeedbackEasylistViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        showAppName();
    }

    public void bindData(EasyListInfo easylist) {
        appName.setText(easylist.name);
    }

    private void showAppName() {
        appName.setVisibility(View.VISIBLE);
    }

    /**
     * Removes any animation still attached to the row view.
     */
    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
