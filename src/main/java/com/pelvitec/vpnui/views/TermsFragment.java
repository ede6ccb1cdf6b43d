package com.pelvitec.vpnui.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvitec.adclear.china.R;

/**
 * The app's terms of service ("type" argument "terms_of_service") or, for any other type, its
 * privacy policy, from the pages bundled in its assets.
 */
public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_of_service, container, false);
        boolean terms = "terms_of_service".equals(getArguments().getString("type"));
        ((WebView) view.findViewById(R.id.webView))
                .loadUrl(terms ? "file:///android_asset/terms.htm" : "file:///android_asset/privacy.htm");
        return view;
    }
}
