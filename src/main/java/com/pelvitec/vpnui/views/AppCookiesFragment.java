package com.pelvitec.vpnui.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.common.CookieGroup;
import com.pelvitec.asimov.ocengine.profilingNprivacy.AppCookieBlockedInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.CookieBlockedInfo;
import com.pelvitec.vpnui.adapter.CookieListAdapter;
import com.pelvitec.vpnui.adapter.CookieListLayout;
import com.pelvitec.vpnui.comparator.CookieGroupComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cookie domains of one app (argument "key_pkg_name") in a time window, most blocked first;
 * a tap opens the domain's detail.
 */
public class AppCookiesFragment extends Fragment {

    private TimeFilter timeFilter;

    public void setTimeFilter(TimeFilter timeFilter) {
        this.timeFilter = timeFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timeFilter = (TimeFilter) getArguments().getSerializable(getString(R.string.arg));
        String packageName = getArguments().getString("key_pkg_name");
        long end = System.currentTimeMillis();
        long start = end - (timeFilter == TimeFilter.LASTDAY ? 1L : 7L) * 86400000L;

        List<CookieGroup> groups = new ArrayList<CookieGroup>();
        for (AppCookieBlockedInfo app : AppService.getInstance().getAppCookieBlockedInfo(start, end)) {
            if (app.getAppName().equals(packageName)) {
                for (CookieBlockedInfo cookie : app.getCookieBlockedInfo()) {
                    CookieGroup group = new CookieGroup(cookie.getDomainName());
                    group.addCookie(cookie);
                    groups.add(group);
                }
            }
        }
        Collections.sort(groups, CookieGroupComparator.INSTANCE);

        CookieListAdapter adapter = new CookieListAdapter(getActivity(), groups, CookieListLayout.LIST);
        adapter.setTimeFilter(timeFilter);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        return list;
    }
}
