package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.adapters.SSLAppsAdapter;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.util.BaseApp;
import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ad-blocked apps whose ads need HTTPS filtering, with a button to the screen that
 * installs (or removes) the trusted certificate.
 */
public class SSLRequiredAppList extends SettingsBaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button certificateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssl_required_app_list);
        getToolbar(getString(R.string.https_filtering), true);

        ((TextView) findViewById(R.id.apps_description)).setText(R.string.adblock_https_bypass_description);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        certificateButton = (Button) findViewById(R.id.continue_button);
        certificateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SSLRequiredAppList.this, ManageCertificate.class));
            }
        });

        new LoadAppsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        certificateButton.setText(Utils.isCertInstalled() ? R.string.remove_trusted_certificate : R.string.install_trusted_certificate);
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, List<BaseApp>> {
        @Override
        protected List<BaseApp> doInBackground(Void... params) {
            List<BaseApp> apps = new ArrayList<>();
            for (AppViewModel app : ReportingHelper.getInstance().getHTTPSRequiredApps(SSLRequiredAppList.this)) {
                apps.add(new BaseApp(app.getPackageName(), app.getAppLabel()));
            }
            return apps;
        }

        @Override
        protected void onPostExecute(List<BaseApp> apps) {
            if (!isFinishing()) {
                recyclerView.setAdapter(new SSLAppsAdapter(apps, SSLRequiredAppList.this));
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
