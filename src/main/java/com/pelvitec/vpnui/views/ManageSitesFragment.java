package com.pelvitec.vpnui.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.activity.ManageSitesScreen;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTPS filtering of the app its ManageSitesScreen is about: a switch for the app, and the
 * sites the app was seen reaching.
 */
public class ManageSitesFragment extends Fragment {

    private static final Logger LOG = Logger.getLogger(ManageSitesFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_ssl, container, false);
        final AppOptInfo appOptInfo = ((ManageSitesScreen) getActivity()).getAppOptInfo();
        Switch sslSwitch = (Switch) view.findViewById(R.id.switch_button);
        sslSwitch.setText(R.string.ssl_filter_app);
        sslSwitch.setEnabled(appOptInfo != null);
        List<String> sites = new ArrayList<String>();
        if (appOptInfo != null) {
            sslSwitch.setChecked(appOptInfo.isSslIntercept());
            sslSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        ServiceAPIManager.getInstance().setSslEnabledApp(appOptInfo.packageName, isChecked);
                    } catch (Exception e) {
                        LOG.error("Can't set HTTPS filtering of " + appOptInfo.packageName, e);
                    }
                }
            });
            for (App app : AppService.getInstance().getApps(TYPE.SSL_intercept)) {
                if (app.getName().equals(appOptInfo.packageName)) {
                    for (Host host : app.getHosts()) {
                        sites.add(host.getName());
                    }
                }
            }
        }
        ((ListView) view.findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sites));
        return view;
    }
}
