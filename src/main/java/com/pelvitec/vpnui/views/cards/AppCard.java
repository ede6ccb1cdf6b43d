/*
 * Card that shows one app's name and icon from the values given to its constructor. packageName is
 * stored but is not used for display.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;

public class AppCard extends BaseCard2 {
    public String appName = "";
    public Drawable appIcon = null;
    public String packageName = "";

    public AppCard(Context context, String appName, Drawable appIcon, String packageName) {
        super(context, R.layout.card_app);

        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView nameView = (TextView) view.findViewById(R.id.app_name);
        nameView.setText(appName);

        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
        iconView.setImageDrawable(appIcon);
    }
}
