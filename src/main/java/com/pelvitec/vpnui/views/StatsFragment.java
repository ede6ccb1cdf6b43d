package com.pelvitec.vpnui.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.conf.BlockType;
import com.pelvitec.vpnui.util.AppPackageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One app's blocking statistics over the last day or the last week (arguments "key_pkg_name",
 * "key_time_range", "key_ssl_intercept"): what was blocked, by kind, and whether its HTTPS traffic
 * is filtered.
 */
public class StatsFragment extends Fragment {

    private static final BlockType[] SHOWN = { BlockType.TYPE_EASYLIST_BLOCKED_AD, BlockType.TYPE_EASYLIST_BLOCKED_TRACKER,
            BlockType.TYPE_EASYLIST_BLOCKED_MALWARE, BlockType.TYPE_PKTBLOCKED_FIREWALL };
    private static final int[] LABELS = { R.string.stats_ads, R.string.stats_trackers, R.string.stats_malware,
            R.string.stats_firewall };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String packageName = args.getString("key_pkg_name");
        long end = System.currentTimeMillis();
        long start = end - (args.getSerializable("key_time_range") == TimeFilter.LASTDAY ? 1L : 7L) * 86400000L;

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < SHOWN.length; i++) {
            int count = AppPackageProvider.getInstance().getBlockCount(packageName, SHOWN[i].getValue(), start, end);
            rows.add(getString(LABELS[i], count));
        }
        rows.add(getString(args.getBoolean("key_ssl_intercept") ? R.string.stats_https_filtered : R.string.stats_https_not_filtered));

        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
