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
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.activity.ManageAppsScreen;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTPS filtering of the site its ManageAppsScreen is about: a switch for the site, and all the
 * apps seen reaching it (the list kind, argument R.string.arg, is always all apps).
 */
public class ManageAppsFragment extends Fragment {

    private static final Logger LOG = Logger.getLogger(ManageAppsFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_ssl, container, false);
        final DomainSSLInfo domainInfo = ((ManageAppsScreen) getActivity()).getDomainInfo();
        Switch sslSwitch = (Switch) view.findViewById(R.id.switch_button);
        sslSwitch.setText(R.string.ssl_filter_site);
        sslSwitch.setEnabled(domainInfo != null);
        List<String> apps = new ArrayList<String>();
        if (domainInfo != null) {
            sslSwitch.setChecked(domainInfo.sslFlag == DomainSSLInfo.OPT_ENABLED);
            sslSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    domainInfo.sslFlag = isChecked ? DomainSSLInfo.OPT_ENABLED : DomainSSLInfo.OPT_DISABLED;
                    try {
                        ServiceAPIManager.getInstance().setDomainSSLInfo(domainInfo.domain, domainInfo.sslFlag);
                    } catch (Exception e) {
                        LOG.error("Can't set HTTPS filtering of " + domainInfo.domain, e);
                    }
                }
            });
            for (App app : AppService.getInstance().getApps(TYPE.SSL_intercept)) {
                for (Host host : app.getHosts()) {
                    if (host.getName().equals(domainInfo.domain)) {
                        apps.add(Utils.getAppName(getActivity(), app.getName()));
                        break;
                    }
                }
            }
        }
        ((ListView) view.findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, apps));
        return view;
    }
}
