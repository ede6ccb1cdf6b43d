/*
 * Abstract base for feature screens. Subclasses supply the layout, enableFeature and the
 * top-blocked-apps card. onCreateView inflates the layout and binds four card views through
 * ButterKnife, and onDestroyView releases them. showFeatureDisableCard shows a card that calls
 * enableFeature when tapped and then hides itself. LoadAppsTask fetches blocked apps for a block
 * mode and time range off the UI thread, drops hidden system apps, keeps at most three and passes
 * them to createTopBlockAppsCard. onStop cancels any task stored in loadAppsTask.
 */
package com.pelvitec.vpnui.views.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.BlockedApp;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FeatureBaseFragment extends Fragment {
    public final static String ARG_HINT = "ARG_HINT";
    protected static Logger LOG = Logger.getLogger(FeatureBaseFragment.class);
    /**
     * getClass() makes this the simple name of the concrete subclass, not of this base class.
     */
    protected String className = getClass().getSimpleName();
    protected VPNHelper vpnHelper;
    /**
     * Subclasses assign the running task here so that onStop can cancel it and clear the
     * reference.
     */
    public LoadAppsTask loadAppsTask;

    @BindView(R.id.feature_disable_card)
    View disableLayout;
    @BindView(R.id.feature_icon)
    ImageView featureIcon;
    @BindView(R.id.disable_reason)
    TextView disableReason;
    @BindView(R.id.enable_button)
    TextView enableButton;
    /**
     * Held so that onDestroyView can null the bound view fields.
     */
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        // Binds the four @BindView fields. The layout from getLayoutResourceId must contain all
        // four ids, or the generated binding throws.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    public abstract int getLayoutResourceId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("onCreate");
        vpnHelper = new VPNHelper(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the view fields, and calling it a second time throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Must be called while the views are bound. Each call replaces the icon, text and click
     * listener.
     */
    public void showFeatureDisableCard(String disableReason, Drawable drawable) {
        disableLayout.setVisibility(View.VISIBLE);
        featureIcon.setImageDrawable(drawable);
        this.disableReason.setText(disableReason);
        enableButton.setText(getString(R.string.enable_vpn_button));
        disableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enableFeature runs before the card is hidden, and the card stays gone until
                // showFeatureDisableCard is called again.
                enableFeature();
                disableLayout.setVisibility(View.GONE);
            }
        });
    }

    public abstract void enableFeature();

    @Override
    public void onStop() {
        super.onStop();
        if (loadAppsTask != null) {
            // cancel(true) may interrupt the background thread. A cancelled task never reaches
            // onPostExecute, because AsyncTask calls onCancelled instead.
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }
    }


    /**
     * A non-static inner class, so besides the fragment passed in, it also holds the enclosing
     * fragment, whose getContext onPostExecute checks.
     */
    class LoadAppsTask extends AsyncTask<Activity, Integer, Void> {
        FeatureBaseFragment fragment = null;
        int blockMode;
        /**
         * Filled on the background thread and read in onPostExecute, holding at most three apps;
         * AsyncTask makes those writes visible to the UI thread.
         */
        List<BlockedApp> blockedApps = new ArrayList<>();
        PackageManager packageManager;
        /**
         * Time range passed unchanged to getBlockedApps.
         */
        long rangeStart = 0;
        long rangeEnd = 0;

        LoadAppsTask(FeatureBaseFragment fragment, int blockMode, long rangeStart, long rangeEnd) {
            super();
            this.blockMode = blockMode;
            setFragment(fragment);
            // fragment.getContext() is dereferenced here, so the task must be created while the
            // fragment is attached.
            packageManager = fragment.getContext().getPackageManager();
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        void setFragment(FeatureBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Activity... activities) {
            LOG.debug("LoadAppsTask doInBackground.");

            // Cancelled before starting, the task returns with blockedApps empty.
            if (isCancelled()) return null;
            List<BlockedApp> apps = new ArrayList<>();
            try {
                // blockMode selects which kind of blocking the apps are listed for
                switch (blockMode) {
                    // Modes 1 and 2 share the firewall block type. Any other value matches no case
                    // and leaves the list empty.
                    case 0:
                        apps = AppPackageProvider.getInstance().getBlockedApps(BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), rangeStart, rangeEnd);
                        break;
                    case 1:
                    case 2:
                        apps = AppPackageProvider.getInstance().getBlockedApps(BlockType.TYPE_PKTBLOCKED_FIREWALL.getValue(), rangeStart, rangeEnd);
                        break;
                    case 3:
                        apps = AppPackageProvider.getInstance().getBlockedApps(BlockType.TYPE_PKTBLOCKED_SNOOZE.getValue(), rangeStart, rangeEnd);
                        break;
                }
            } catch (Exception e) {
                LOG.debug("Cannot get apps blocked list", e);
            }
            Iterator<BlockedApp> iterator = apps.iterator();

            // Checked again after the possibly slow lookup. If the task was cancelled or the
            // fragment has lost its context, filtering is skipped and blockedApps stays empty.
            if (!isCancelled() && fragment.getContext() != null) {
                PackageManager packageManager = fragment.getContext().getPackageManager();
                while (iterator.hasNext()) {
                    BlockedApp app = iterator.next();
                    LOG.finetrace("App " + app.getAppTitle());
                    if (Utils.isHiddenSystemApp(app.getPackageName(), packageManager)) {
                        LOG.debug("Remove system app: " + app.getAppTitle());
                        // Removing through the iterator is what allows deleting during the loop;
                        // calling apps.remove here would raise ConcurrentModificationException.
                        iterator.remove();
                    }
                }

                if (!apps.isEmpty()) {
                    // Keeps the first three apps in provider order. For example, 5 remaining apps
                    // keep the first 3, 2 keep both, and 0 leave the list empty.
                    if (apps.size() > 3) {
                        blockedApps.addAll(apps.subList(0, 3));
                    } else {
                        blockedApps.addAll(apps);
                    }
                }
                LOG.debug("LoadAppsTask doInBackground return.");
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(v);
            // getContext() here is the enclosing fragment's. If the passed fragment is null or
            // detached, or that context is gone, the card is not updated.
            if (fragment == null || fragment.isDetached() || getContext() == null) return;

            // The card is always built here without a header, even when the list is empty.
            fragment.createTopBlockAppsCard(blockedApps, false);
        }
    }

    /**
     * Called on the UI thread by LoadAppsTask with zero to three apps.
     */
    public abstract void createTopBlockAppsCard(List<BlockedApp> apps, boolean showHeader);

    public abstract void updateTopBlockedAppsCard(long rangeStart, long rangeEnd);
}
