/*
 * Full-screen fragment showing that a feature is disabled, with an icon, a reason text and an
 * optional button. Builder collects resource ids into an arguments Bundle, and build passes them
 * with a click listener to newInstance. onViewCreated calls updateViews, which applies only the
 * entries that were set. getVPNDisabledFragment chooses these values from a VPN disabled-reason
 * code, and asks ServiceAPIManager for the current code when it is given 0.
 */
package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

public class FeatureDisabledFragment extends BaseFragment {

    private static Logger logger = Logger.getLogger(FeatureDisabledFragment.class);

    /**
     * Stored from onCreateView and returned by the getView override.
     */
    View fragmentView;

    private static String iconArgKey = "ARGS_ICON";
    private static String reasonArgKey = "ARGS_REASON";
    private static String restartTextArgKey = "ARGS_RESTART_TEXT";
    /**
     * Kept in a field, not in the arguments, so a fragment recreated by the framework comes back
     * without it and attaches a null listener.
     */
    private View.OnClickListener clickListener;

    @BindView(com.pelvitec.util.R.id.icon)
    ImageView icon;

    @BindView(R.id.reason)
    TextView reasonTextView;

    @BindView(R.id.button)
    TextView buttonTextView;

    @BindView(R.id.fragment_layout)
    RelativeLayout fragmentLayout;

    /**
     * Private so that fragments are created only through Builder.
     */
    private static FeatureDisabledFragment newInstance(Bundle args, View.OnClickListener clickListener) {
        FeatureDisabledFragment firewallDisabledFragment = new FeatureDisabledFragment();
        firewallDisabledFragment.clickListener = clickListener;
        firewallDisabledFragment.setArguments(args);
        return firewallDisabledFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Nullable
    @Override
    public View getView() {
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
    }

    private void updateViews() {
        // A key is present only if the matching Builder method was called; otherwise the view
        // keeps its layout default.
        Bundle args = getArguments();
        if (args.containsKey(iconArgKey)) {
            icon.setImageResource(args.getInt(iconArgKey));
        }
        // The button appears only when button text was given, and the listener is attached to the
        // whole layout, not just the button.
        if (args.containsKey(restartTextArgKey)) {
            buttonTextView.setText(getString(args.getInt(restartTextArgKey)));
            buttonTextView.setVisibility(View.VISIBLE);
            fragmentLayout.setOnClickListener(clickListener);
        } else {
            buttonTextView.setVisibility(View.GONE);
        }
        if (args.containsKey(reasonArgKey)) {
            // The stored values are string resource ids, resolved with getString.
            reasonTextView.setText(getString(args.getInt(reasonArgKey)));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.vpn_disabled_fragment_layout;
    }

    public static class Builder {
        Bundle args = new Bundle();
        View.OnClickListener clickListener = null;

        /**
         * Each setter writes one resource id into the arguments and returns the Builder for
         * chaining.
         */
        public Builder disabledReason(int disabledReasonResourceID) {
            args.putInt(reasonArgKey, disabledReasonResourceID);
            return this;
        }

        public Builder onClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }

        public Builder buttonText(int resourceID) {
            args.putInt(restartTextArgKey, resourceID);
            return this;
        }

        public Builder icon(int resourceID) {
            args.putInt(iconArgKey, resourceID);
            return this;
        }

        public FeatureDisabledFragment build() {
            return FeatureDisabledFragment.newInstance(args, clickListener);
        }
    }

    /**
     * A reason of 0 means the current code is queried. If the query throws, 0 is passed on
     * unchanged.
     */
    public static FeatureDisabledFragment getVPNDisabledFragment(int vpnDisableReason, View.OnClickListener onClickListener) {
        FeatureDisabledFragment.Builder vpnStatusCardBuilder = new FeatureDisabledFragment.Builder();
        if (vpnDisableReason == 0) {
            try {
                vpnDisableReason = ServiceAPIManager.getInstance().getVPNDisabledReason();
            } catch (Exception e) {
                logger.error("Can not get latest vpn status", e);
            }
        }
        // The reason text is derived from the final code, after any lookup.
        vpnStatusCardBuilder.disabledReason(Constants.getVPNDisabledReasonResourceID(vpnDisableReason));

        // Code 2 gets the cloud-off icon with no button or listener, so tapping does nothing.
        // Every other code gets the key icon, the enable button and the listener.
        if (vpnDisableReason == 2) {
            vpnStatusCardBuilder.icon(R.drawable.ic_cloud_off_black_48dp);
        } else {
            vpnStatusCardBuilder.icon(R.drawable.ic_key_black_48dp);
            vpnStatusCardBuilder.buttonText(R.string.enable_vpn_button);
            vpnStatusCardBuilder.onClickListener(onClickListener);
        }

        // Logs the final code, for example "updateVPNCard: 2".
        AnalyticsLogger.logItemViewed(FeatureDisabledFragment.class.getName(), "updateVPNCard: " + vpnDisableReason);
        return vpnStatusCardBuilder.build();
    }
}
