/*
 * Shows one page of a per-app firewall list, where the page type picks which of two block settings
 * the page edits. A page is made by newInstance, which stores the page type as an argument;
 * onCreateView reads it back and builds the list. The rows come from the hosting
 * FirewallAppSelection activity, filtered by the current spinner position, and the list is rebuilt
 * only when that position changes. Row toggles reach updateBlockApp, which writes the block state,
 * updates the activity's shared static apps list and sets its restartVPN flag.
 */
package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.FirewallAppSelection;
import com.pelvitec.vpnui.adapters.FirewallAppSelectionAdapter;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.FirewallAppViewModel;

import java.util.List;

public class AppSelectionPagerFragment extends Fragment implements FirewallAppSelectionAdapter.AdapterCallback {

    private static final Logger LOG = Logger.getLogger(AppSelectionPagerFragment.class);
    private int pageType = 0;
    private int spinnerPosition = 0;
    private FirewallAppSelectionAdapter adapter;

    RecyclerView recyclerView;
    TextView emptyListMessage;

    /**
     * Build pages only through this factory, because onCreateView reads the page type from these
     * arguments and has no fallback if they are missing.
     */
    public static AppSelectionPagerFragment newInstance(int pageType) {
        Bundle args = new Bundle();
        args.putInt("ARG_POSITION", pageType);
        AppSelectionPagerFragment fragment = new AppSelectionPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_management_page, container, false);
        Bundle bundle = this.getArguments();
        pageType = bundle.getInt("ARG_POSITION");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        emptyListMessage = (TextView) view.findViewById(R.id.empty_list_message);

        setupRecyclerView();
        return view;
    }

    /**
     * The adapter is built here only if the activity's apps list has already been loaded;
     * otherwise the list stays empty until refreshAdapter is called again.
     */
    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation()));
        recyclerView.setHasFixedSize(true);
        if (FirewallAppSelection.apps != null) {
            // spinnerPosition starts at 0, so the first build asks the activity for the list with
            // state true.
            refreshAdapter(spinnerPosition == 0);
        }
    }

    /**
     * A new adapter is built on every call instead of changing the old one, so the spinner
     * position it is given always matches the list it shows.
     */
    private void refreshAdapter(boolean state) {
        if (recyclerView != null && FirewallAppSelection.apps != null) {
            List<FirewallAppViewModel> list = ((FirewallAppSelection) getActivity()).getObservableList(state, pageType);
            adapter = new FirewallAppSelectionAdapter(list, getActivity(), pageType, this, spinnerPosition);
            // Passing true lets the RecyclerView drop and recycle the old adapter's views, so no
            // rows from the previous list are reused.
            recyclerView.swapAdapter(adapter, true);
            // A null list counts as empty, so the placeholder message shows instead of a blank
            // page.
            showEmptyMessage((list == null || list.isEmpty()));
        }
    }

    /**
     * Picking the same spinner entry again does nothing, so the list is not rebuilt for no reason.
     */
    @Override
    public void updateAdapter(int position) {
        if (spinnerPosition != position) {
            LOG.debug("Set spinner position: " + position + " old position: " + spinnerPosition);
            spinnerPosition = position;
            refreshAdapter(spinnerPosition == 0);
        } else {
            LOG.debug("Position of adapter did not change, skip");
        }
    }

    /**
     * This fragment passes itself to its adapter as the callback, so calls carrying another page's
     * type are ignored.
     */
    @Override
    public void updateBlockApp(FirewallAppViewModel model, boolean isActivated, int pageType) {
        if(pageType == this.pageType) {
            LOG.debug( "Updating app " + model.getPackageName() + " to " + isActivated + " for type" + pageType);
            if(FirewallAppSelection.apps != null && !FirewallAppSelection.apps.isEmpty()) {
                int pos = FirewallAppSelection.apps.indexOf(model);
                // The stored element is replaced only when the found index holds an element that
                // is not equal to the model; in every other case the model's state is still
                // written, but the list slot is left as it is.
                if(pos > -1 && !FirewallAppSelection.apps.get(pos).equals(model)) {
                    FirewallAppViewModel viewModel = applyBlockState(pageType, isActivated, model);
                    FirewallAppSelection.apps.set(pos,viewModel);
                } else {
                    applyBlockState(pageType, isActivated, model);
                }
            }
        }
    }

    /**
     * Page type 0 writes block type 0, and any other page type writes block type 1. For example,
     * page 2 also writes type 1. Each change sets restartVPN, so the activity knows the VPN must
     * restart.
     */
    private FirewallAppViewModel applyBlockState(int pageType, boolean isActivated, FirewallAppViewModel model) {
        if (pageType == 0) {
            AppPackageProvider.getInstance().setAppBlocked(model.getPackageName(), 0, isActivated);
        } else {
            AppPackageProvider.getInstance().setAppBlocked(model.getPackageName(), 1, isActivated);
        }
        model.update();
        FirewallAppSelection.restartVPN = true;
        return model;
    }

    private void showEmptyMessage(boolean isMessageVisible) {
        if (isMessageVisible) {
            emptyListMessage.setVisibility(View.VISIBLE);
            // The raised Z value draws the message above the list on API levels that support
            // elevation.
            ViewCompat.setTranslationZ(emptyListMessage, 10f);
        } else {
            emptyListMessage.setVisibility(View.GONE);
        }
    }
}
