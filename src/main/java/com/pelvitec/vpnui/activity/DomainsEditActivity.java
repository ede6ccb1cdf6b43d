/*
 * Lets the user edit, one domain per line, the set of domains whose SSL flag is 1. onCreate loads
 * the DomainSSLInfo array from ServiceAPIManager, fills the text box with the flag-1 domains and
 * keeps every loaded domain name in mDomainsList. Pressing OK runs saveDomains, which sends flag 1
 * for each non-empty line and flag 0 for each loaded domain no longer listed. The screen then
 * closes unless the save threw. Cancel closes without writing anything.
 */
package com.pelvitec.vpnui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;

public class DomainsEditActivity extends VPNBaseActivity {
    private EditText mDomainsEditText;
    private Button mCancelButton;
    private Button mOkButton;
    /**
     * Snapshot taken in loadDomains; it stays null if the service call threw.
     */
    private DomainSSLInfo[] mDomainsSSLInfoList;

    /**
     * Every domain name loaded, whatever its flag; saveDomains removes the listed ones and resets
     * the rest to flag 0.
     */
    private ArrayList<String> mDomainsList = new ArrayList<String>();
    /**
     * Set by saveDomains; the OK handler reads it right after that call to decide whether to
     * close.
     */
    private boolean mSaveFailed;

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsLogger.logContentView(mClassname, mClassname, "Exiting_DomainsEdit");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsLogger.logContentView(mClassname, mClassname, "Entering_DomainsEdit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domains_edit);

        //use toolbar replacing system action bar
        getToolbar(getString(R.string.ssl_filter_domains_edit_page_title), true);

        mDomainsEditText = (EditText) findViewById(R.id.domains);
        mCancelButton = (Button)findViewById(R.id.cancel_button);
        if(mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        mOkButton = (Button)findViewById(R.id.ok_button);
        if(mOkButton != null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveDomains();
                    if (!mSaveFailed) {
                        finish();
                    }
                }
            });
        }

        // Loading must come before the loop below, which reads mDomainsSSLInfoList; if loading
        // failed, the box starts empty and mDomainsList holds nothing.
        loadDomains();
        String disabledDomains = "";
        if(mDomainsSSLInfoList != null) {
            for(int i = 0; i < mDomainsSSLInfoList.length; i ++) {
                if(mDomainsSSLInfoList[i].sslFlag == 1) {
                    disabledDomains += mDomainsSSLInfoList[i].domain;
                    // Every listed domain ends in a newline, so the text ends with one;
                    // saveDomains then finds an empty last line and skips it.
                    disabledDomains += '\n';
                }
                mDomainsList.add(mDomainsSSLInfoList[i].domain);
            }
        }
        mDomainsEditText.setText(disabledDomains);
    }

    private void loadDomains() {
        LOG.debug("Enter loadDomains");
        try {
            mDomainsSSLInfoList = ServiceAPIManager.getInstance().getDomainSSLInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int length = 0;
        if(mDomainsSSLInfoList != null)
            length = mDomainsSSLInfoList.length;
        LOG.debug("Leaving loadDomains, length is: " + length);
    }

    private void saveDomains() {
        mSaveFailed = false;
        // Copy kept so that a failed pass, which may already have removed names from mDomainsList,
        // can put the full list back.
        ArrayList<String> loadedDomains = new ArrayList<String>(mDomainsList);
        try {
            String domains = mDomainsEditText.getText().toString();
            // Walks the text line by line. Example: with a(1), b(0) and c(1) loaded and the text
            // edited to the lines a and d, this loop handles a and the block below handles the
            // last line d, so both get flag 1; the final loop then sets b and c to 0.
            while (domains != null && domains.contains("\n")) {
                LOG.debug("domains: " + domains);
                String domain = domains.substring(0, domains.indexOf("\n"));
                domain = domain.trim();
                if (domain.isEmpty() == false) {
                    // ArrayList.remove drops only the first match; a domain typed on two lines is
                    // sent flag 1 twice, and a domain that was not loaded is still sent flag 1.
                    if(mDomainsList.contains(domain)) {
                        mDomainsList.remove(domain);
                    }
                    ServiceAPIManager.getInstance().setDomainSSLInfo(domain, 1);
                    LOG.debug("Opt disabled domain: " + domain);
                }
                domains = domains.substring(domains.indexOf("\n") + 1);
            }

            // The text after the last newline counts as a line too, unless it is blank.
            if (domains != null) {
                domains = domains.trim();
                if (domains.isEmpty() == false) {
                    if(mDomainsList.contains(domains)) {
                        mDomainsList.remove(domains);
                    }
                    ServiceAPIManager.getInstance().setDomainSSLInfo(domains, 1);
                    LOG.debug("Final opt disabled domain: " + domains);
                }
            }

            // What is left was loaded but is no longer listed, so it gets flag 0, including
            // domains that already had flag 0.
            for(String domain : mDomainsList) {
                ServiceAPIManager.getInstance().setDomainSSLInfo(domain, 0);
                LOG.debug("Opt enabled domain: " + domain);
            }

        } catch (Exception e) {
            // An exception stops the pass partway through. Calls already made to setDomainSSLInfo
            // stay applied; the screen stays open so the whole save can be run again.
            e.printStackTrace();
            // Restored so that a second OK starts again from every loaded domain.
            mDomainsList = loadedDomains;
            mSaveFailed = true;
            Toast.makeText(this, "Unable to save domains", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            //this must be present when manifest has hierachical structure
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
