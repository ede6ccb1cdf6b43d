/*
 * Edits a domain whitelist held by ServiceAPIManager's SSL info. fetchUserFilters caches the
 * fetched DomainSSLInfo array and shows each domain as an enabled filter. saveFilters compares
 * that cache with the adapter's current filters and sends only the differences back.
 */
package com.pelvitec.vpnui.views.fragments;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

public class WhiteListSSLUserFilterFragment extends BaseUserFilterFragment {

    /**
     * Snapshot from the last fetch that saveFilters compares against; it stays null if the fetch
     * failed.
     */
    private DomainSSLInfo[] domainSslInfos;

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    protected List<AdditionalFilter> fetchUserFilters() {
        // Returns null if the service call throws, after logging the error.
        List<AdditionalFilter> result = null;

        try {
            domainSslInfos = ServiceAPIManager.getInstance().getDomainSSLInfo();
            result = toFilters(domainSslInfos);
        } catch (Exception e) {
            if (Logger.isError()) {
                LOG.error("Failed to loadAdditionalFilters", e);
            }
        }

        return result;
    }

    /**
     * A domain found in the snapshot but not in the list is sent with 0, and a list entry not
     * found in the snapshot is sent with 1. For example, a snapshot {a, b} and a list {b, c} send
     * (a, 0) and (c, 1), and b is left unchanged.
     */
    @Override
    protected void saveFilters() {
        try {
            boolean exist;
            if (domainSslInfos == null) {
                // With no snapshot, an empty array makes every current filter count as new.
                domainSslInfos = new DomainSSLInfo[0];
            }
            for(DomainSSLInfo info : domainSslInfos){
                exist = false;
                for(AdditionalFilter filter: mAdapter.mFilters){
                    if(filter.getContent().equals(info.domain)){
                        exist = true;
                        break;
                    }
                }
                if(!exist){
                    ServiceAPIManager.getInstance().setDomainSSLInfo(info.domain, 0);
                }
            }
            for(AdditionalFilter filter: mAdapter.mFilters){
                exist = false;
                for(DomainSSLInfo info : domainSslInfos){
                    if(info.domain.equals(filter.getContent())){
                        exist = true;
                        break;
                    }
                }
                if(!exist){
                    ServiceAPIManager.getInstance().setDomainSSLInfo(filter.getContent(), 1);
                }
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                LOG.error("Failed to saveWhiteListFilters", e);
            }
        }
    }

    @Override
    protected void setDialogStrings() {
        mFilterItem = getString(R.string.menu_item_add_ssl_white_list);
        mToggle = getString(R.string.toggle);
        mEnterFilter = getString(R.string.enter_whitelist);
        mButtonOk = getString(android.R.string.ok);
        mButtonCancel = getString(android.R.string.cancel);
    }

    /**
     * Returns null for a null array, so the caller receives null instead of an empty list.
     */
    private List<AdditionalFilter> toFilters(DomainSSLInfo[] domainSslInfos) {
        List<AdditionalFilter> result = null;

        if (domainSslInfos != null) {
            result = new ArrayList<>();

            for (DomainSSLInfo info : domainSslInfos) {
                AdditionalFilter filter = new AdditionalFilter();
                filter.setContent(info.domain);
                // Every domain is shown as enabled, because the SSL info carries no separate
                // on/off state here.
                filter.setEnabled(true);
                result.add(filter);
            }
        }
        return result;
    }
}
