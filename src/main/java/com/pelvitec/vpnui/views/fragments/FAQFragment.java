/*
 * Each time the view is created, it shows the progress bar and starts WebViewActivity with the FAQ
 * page's address and the app name as title. After the view is ready, an adapter is attached to the
 * list and the FAQ is loaded, first without forcing a fresh copy. Pull to refresh calls the same
 * loader with forcing on. Each load result, success or failure, hides both the progress bar and
 * the refresh spinner.
 */
package com.pelvitec.vpnui.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.activity.BaseActivity;
import com.pelvitec.vpnui.activity.WebViewActivity;
import com.pelvitec.vpnui.adapters.FAQRecycleViewAdapter;
import com.pelvitec.vpnui.util.FAQObject;

/**
 * Help screen that lists the FAQ (from its cache, or from the server) and opens the FAQ page in
 * WebViewActivity as soon as its view is created. It also supports pull to refresh.
 */
public class FAQFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private BaseActivity activity;
    private FAQRecycleViewAdapter adapter;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.recycleView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private FAQObject faq;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // On a first creation faq is still null here; the list is filled later, when loadFAQ
        // passes the result to changeDataset.
        adapter = new FAQRecycleViewAdapter(faq);
        adapter.setBaseActivity(activity, this);
        adapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        loadFAQ(false);
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The progress bar stays on until a loadFAQ callback hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        activity = (BaseActivity) getActivity();
        Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", getString(R.string.faq_url));
        intent.putExtra("title", getString(R.string.adclear_name));
        startActivity(intent);
        return rootView;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_faq;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.pref_help_faq_title);
    }

    @Override
    public void onRefresh() {
        loadFAQ(true);
    }

    /**
     * The FAQ from its cache, or from the server when forced or the cache is out of date.
     */
    private void loadFAQ(boolean forceRefresh) {
        new FAQObject.FAQFetcher(getActivity().getApplicationContext()).getFAQ(forceRefresh, new FAQObject.FAQCallbackHandler() {
            @Override
            public void onSuccess(FAQObject object) {
                faq = object;
                adapter.changeDataset(faq);
                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                LOG.error("Failed to fetch FAQ");
                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
                // On failure the fragment may already be detached, and a dialog needs an activity,
                // so the message is skipped then.
                if (getActivity() == null) {
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.no_internet)
                        .show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
