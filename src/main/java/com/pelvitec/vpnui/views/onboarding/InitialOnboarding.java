/*
 * Opening onboarding slide with links to the terms of service and privacy policy. onCreateView
 * inflates the layout, binds the two TextViews through ButterKnife and keeps the Unbinder. It then
 * gives each text a click listener that logs an analytics event under className and opens the
 * matching URL string resource in a FinestWebView. onDestroyView releases the bindings through
 * that Unbinder. The policy check returns true, and the default background comes from the
 * md_white_1000 colour resource.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.thefinestartist.finestwebview.FinestWebView;

public class InitialOnboarding extends BaseOnboarding {

    @BindView(R.id.terms_of_service)
    TextView termsTextView;

    @BindView(R.id.privacy_policy)
    TextView privacyTextView;
    /**
     * Set in onCreateView and used in onDestroyView; bind must run before unbind, and the binding
     * throws if it is cleared twice.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_inital, container, false);
        unbinder = ButterKnife.bind(this, view);

        layoutContainer = (RelativeLayout) view.findViewById(R.id.main_layout);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // className is filled in BaseOnboarding.onCreate, which runs before onCreateView.
                AnalyticsLogger.logContentSelected(className, "viewing_terms_of_service");
                openUrl(getString(R.string.url_terms));
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logContentSelected(className, "viewing_privacy_policy");
                openUrl(getString(R.string.url_privacy));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public int getDefaultBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.md_white_1000);
    }

    @Override
    public boolean isPolicyRespected() {
        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getActivity(), "Please agree to our terms and privacy to use the app.", Toast.LENGTH_LONG).show();
    }

    private void openUrl(String url) {
        // Built on the global Z7Shared.context rather than the fragment's activity; no icon menu,
        // and the title stays empty instead of following the page's HTML title.
        new FinestWebView.Builder(Z7Shared.context)
                .showIconMenu(false)
                .titleDefault("")
                .updateTitleFromHtml(false)
                .show(url);
    }
}
