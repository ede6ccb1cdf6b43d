/*
 * Binds a list of per-app ad statistics to list rows, each showing the app's icon and label, a
 * prefixed blocked-ad count and a toggle for blocking. Rows are recycled through a ViewHolder kept
 * in the row's tag. When the user flips a toggle, the adapter sends an AdCfg with Block or Mark
 * for that app to the engine through ServiceAPIManager. Only if that call succeeds does it record
 * the new state in the AppADStats, so later rebinds show it.
 */
package com.pelvitec.vpnui.datablocking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdCfg;
import com.pelvitec.asimov.ocengine.ad.AdState;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

public class AppADBlockStatsAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's own list, so the AppADStats objects are
     * shared with whoever built it and setBlock changes made here are visible to them.
     */
    private List<AppADStats> stats = new ArrayList<>();

    private static final Logger LOG = Logger.getLogger(AppADBlockStatsAdapter.class);

    /**
     * Read once from resources in the constructor and put before every count shown.
     */
    private String countPrefix;

    /**
     * Caches a row's four child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {

        ImageView icon;

        TextView appName;

        TextView blockCount;

        ToggleButton blockSwitch;
    }

    /**
     * Row model: the app name, which is used as a package name to look up its icon and label; its
     * blocked-ad count; and whether its ads are blocked.
     */
    public static class AppADStats {
        private long count;

        private String appName;

        private boolean block;

        public AppADStats(String strAppName, long count, boolean isBlock) {
            this.count = count;
            this.appName = strAppName;
            this.block = isBlock;
        }

        /**
         * Defaults to blocking, the same default QueryADTask passes explicitly.
         */
        public AppADStats(String strAppName, long count) {
            this(strAppName, count, true);
        }

        public String getAppName() {
            return appName;
        }

        public long getCount() {
            return count;
        }

        public boolean isBlock()
        {
            return block;
        }

        public void setCount(long nCount) {
            count = nCount;
        }

        public void setBlock(boolean bBlock) {
            block = bBlock;
        }

    }

    private Context context;

    public AppADBlockStatsAdapter(Context context, List<AppADStats> stats) {
        this.context = context;
        this.stats = stats;
        countPrefix = context.getResources().getString(R.string.adstats_count_prefix);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        AppADStats appStats = stats.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.app_ad_stats_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.adImageView);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.adTvAppName);
            viewHolder.blockCount = (TextView) convertView.findViewById(R.id.adRvBlockCount);
            viewHolder.blockSwitch = (ToggleButton) convertView.findViewById(R.id.adSwitchButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener reads the row index from this tag, not from position, so it is reset on
        // every bind because a recycled switch may have served another row.
        viewHolder.blockSwitch.setTag(new Integer(position));
        // Set before setChecked below, which also fires this listener during binding.
        viewHolder.blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A programmatic setChecked leaves isPressed false, so rebinding a row never sends
                // config to the engine; only user taps do.
                if (buttonView.isPressed()) {

                    int nPos = (Integer)buttonView.getTag();
                    AdCfg adcfg = new AdCfg();
                    AppADStats appStats = stats.get(nPos);
                    adcfg.setName(appStats.getAppName());
                    // Checked sends AdState.Block; unchecked sends AdState.Mark.
                    adcfg.setState(isChecked ? AdState.Block : AdState.Mark );

                    try {
                        //send ad cfg to engine
                        ServiceAPIManager.getInstance().setAd(adcfg);
                        // Updated only after setAd returns, so the model never records a state the
                        // engine did not accept.
                        appStats.setBlock(isChecked);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.warn("failed to set ADCfg");
                        // The model still holds the old state, so rebinding resets the switch to
                        // it and undoes the user's flip.
                        notifyDataSetChanged();
                        Toast.makeText(context, "Failed to stop blocking",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        try {
            PackageManager pm = context.getPackageManager();
            // If no installed package matches the name, the row falls back to the raw name and no
            // icon.
            PackageInfo packageInfo = pm.getPackageInfo(appStats.getAppName(), 0);
            viewHolder.icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            viewHolder.appName.setText(packageInfo.applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            LOG.warn("Failed to find PackageInfo of " + appStats.getAppName(), e);
            // Cleared explicitly because a recycled row may still show another app's icon.
            viewHolder.icon.setImageDrawable(null);
            viewHolder.appName.setText(appStats.getAppName());
        }

        //load block status
        viewHolder.blockSwitch.setChecked(appStats.isBlock());
        // For example, a count of 42 shows as countPrefix followed by "42".
        String strCount = countPrefix + String.valueOf(appStats.getCount());
        viewHolder.blockCount.setText(strCount);
        return convertView;
    }

    @Override
    public int getCount() {
        return stats.size();
    }

    @Override
    public Object getItem(int position) {
        return stats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
