/*
 * User filter screen whose rules are loaded from and saved to the service's additional filters,
 * with dialog texts taken from string resources.
 */
package com.pelvitec.vpnui.views.fragments;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

public class BlockingUserFilterFragment extends BaseUserFilterFragment {

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    protected List<AdditionalFilter> fetchUserFilters() {
        List<AdditionalFilter> list = null;
        try {
            list = ServiceAPIManager.getInstance().loadAdditionalFilters();
        } catch (Exception e) {
            if (Logger.isError()) LOG.error("Failed to loadAdditionalFilters", e);
            list = new ArrayList<AdditionalFilter>();
        }
        return list;
    }

    @Override
    protected void saveFilters() {
        try {
            ServiceAPIManager.getInstance().saveAdditionalFilters(mAdapter.mFilters);
        } catch (Exception e) {
            if (Logger.isError()) LOG.error("Failed to saveAdditionalFilters", e);
        }
    }

    @Override
    protected void setDialogStrings() {
        mFilterItem = getString(R.string.pref_vpn_ad_blocking_user_filters_title);
        mEnterFilter = getString(R.string.enter_filter);
        mButtonOk = getString(android.R.string.ok);
        mButtonCancel = getString(android.R.string.cancel);
    }
}
