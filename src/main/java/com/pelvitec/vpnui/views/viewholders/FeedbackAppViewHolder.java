/*
 * Row holder for an app in a feedback list. It binds the row, icon and title views, makes the
 * title visible at construction, and shows the app's label on bind. The icon view is bound but
 * never set here.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.util.R;
import com.pelvitec.vpnui.util.AppViewModel;

public class FeedbackAppViewHolder extends RecyclerView.ViewHolder {

    @BindView(com.pelvitec.adclear.R.id.app_item)
    public View listItem;

    @BindView(R.id.icon)
    public ImageView appIcon;

    @BindView(R.id.title)
    public TextView appName;

    public FeedbackAppViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        showAppName();
    }

    public void bindData(AppViewModel app) {
        appName.setText(app.getAppLabel());
    }

    private void showAppName() {
        appName.setVisibility(View.VISIBLE);
    }

    /**
     * Removes any animation still attached to the whole row view.
     */
    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
