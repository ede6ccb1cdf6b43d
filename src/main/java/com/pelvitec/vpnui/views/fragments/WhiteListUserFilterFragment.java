/*
 * Loads and saves the plain whitelist filters through ServiceAPIManager. A load failure is logged
 * and returns null, and a save sends the adapter's whole list in one call instead of a per-domain
 * diff.
 */
package com.pelvitec.vpnui.views.fragments;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.List;

public class WhiteListUserFilterFragment extends BaseUserFilterFragment {

    @Override public String getToolbarTitle() {
        return null;
    }

    @Override
    protected List<AdditionalFilter> fetchUserFilters() {
        List<AdditionalFilter> result = null;

        try {
            result = ServiceAPIManager.getInstance().loadWhiteListFilters();
        } catch (Exception e) {
            if(Logger.isError()) {
                LOG.error("Failed to loadAdditionalFilters", e);
            }
        }

        return result;
    }

    @Override
    protected void saveFilters() {
        try {
            // Passes the whole current list at once, so entries that were removed are left out of
            // what gets saved.
            ServiceAPIManager.getInstance().saveWhiteListFilters(mAdapter.mFilters);
        } catch (Exception e) {
            if (Logger.isError())
                LOG.error("Failed to saveWhiteListFilters", e);
        }
    }

    @Override protected void setDialogStrings() {
        mFilterItem = getString(R.string.menu_item_add_white_list);
        mToggle = getString(R.string.toggle);
        mEnterFilter = getString(R.string.enter_whitelist);
        mButtonOk = getString(android.R.string.ok);
        mButtonCancel = getString(android.R.string.cancel);
    }
}
