package com.pelvitec.vpnui.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

/**
 * The ad rule of one app (argument "key_pkg_name"): its ads blocked or left alone, with the ad and
 * total traffic it was shown with ("AD_TRAFFIC", "TOTAL_TRAFFIC", in bytes).
 */
public class AdRulesFragment extends Fragment {

    private static final Logger LOG = Logger.getLogger(AdRulesFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_rules, container, false);
        Bundle args = getArguments();
        final String packageName = args.getString("key_pkg_name");
        ((TextView) view.findViewById(R.id.app_name)).setText(Utils.getAppName(getActivity(), packageName));
        ((TextView) view.findViewById(R.id.description)).setText(getString(R.string.ad_rules_traffic,
                Formatter.formatShortFileSize(getActivity(), args.getLong("AD_TRAFFIC")),
                Formatter.formatShortFileSize(getActivity(), args.getLong("TOTAL_TRAFFIC"))));

        Switch blockSwitch = (Switch) view.findViewById(R.id.adblock_switch);
        try {
            blockSwitch.setChecked(ServiceAPIManager.getInstance().getAdBlockedApps().contains(packageName));
        } catch (Exception e) {
            LOG.error("Can't read the ad rule of " + packageName, e);
        }
        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    ServiceAPIManager.getInstance().setAppAdBlocked(packageName, isChecked);
                } catch (Exception e) {
                    LOG.error("Can't set the ad rule of " + packageName, e);
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                }
            }
        });
        return view;
    }
}
