package com.pelvitec.vpnui.profilingNprivacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.vpnui.profilingNprivacy.threestates.ThreeStateCheckBox;

/**
 * An installed package with its saved App, shown as a row of the app list or as the head of the
 * app detail screen.
 */
class AppItem {
    PackageInfo packageInfo;
    App app;

    /**
     * Fills the icon, label, byte count (Profiling only), package name (detail only) and the state
     * box; the box carries the App as its tag and reports changes to listener.
     */
    void bindView(TYPE type, View view, Context context, View.OnClickListener listener, boolean detail) {
        PackageManager pm = context.getPackageManager();
        TextView name = (TextView) view.findViewById(R.id.app_name);
        if (packageInfo != null) {
            ((ImageView) view.findViewById(R.id.app_image)).setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            name.setText(pm.getApplicationLabel(packageInfo.applicationInfo));
        } else {
            name.setText(app.getName());
        }
        TextView bytes = (TextView) view.findViewById(R.id.block_count);
        bytes.setVisibility(type == TYPE.Profiling ? View.VISIBLE : View.GONE);
        bytes.setText(Utils.toString(app.getBytes()));
        TextView packageName = (TextView) view.findViewById(R.id.package_name);
        packageName.setVisibility(detail ? View.VISIBLE : View.GONE);
        packageName.setText(app.getName());

        ThreeStateCheckBox state = (ThreeStateCheckBox) view.findViewById(R.id.checkbox);
        state.setType(type);
        state.setState(app.getState());
        state.setTag(app);
        state.setStateChangeListener(listener);
    }
}
