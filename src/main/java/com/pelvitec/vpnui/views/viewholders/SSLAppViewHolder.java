/*
 * Row holder that shows an app's title and package name. Callers set the icon themselves through
 * the public appIcon field. The constructor binds the views and makes all three visible; bindData
 * only changes text.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.util.BaseApp;

public class SSLAppViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.app_icon)
    public ImageView appIcon;

    @BindView(R.id.app_name)
    TextView appName;

    @BindView(R.id.package_name)
    TextView packageName;

    public SSLAppViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        showViews();
    }

    public void bindData(BaseApp sslApp) {
        appName.setText(sslApp.getTitle());
        packageName.setText(sslApp.getPackageName());
    }

    private void showViews() {
        appName.setVisibility(View.VISIBLE);
        appIcon.setVisibility(View.VISIBLE);
        packageName.setVisibility(View.VISIBLE);
    }

    /**
     * Removes any animation still attached to the row view.
     */
    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
