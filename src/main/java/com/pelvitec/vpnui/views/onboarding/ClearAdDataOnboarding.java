/*
 * Onboarding page that inflates the clear-ad layout, hands its main layout to BaseOnboarding
 * through layoutContainer, and uses a white background.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvitec.adclear.R;

public class ClearAdDataOnboarding extends BaseOnboarding {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_clear_ad, container, false);
        layoutContainer = (RelativeLayout) view.findViewById(R.id.main_layout);
        return view;
    }

    @ColorInt
    @Override
    public int getDefaultBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.sysWhite);
    }

    @Override
    public boolean isPolicyRespected() {
        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Shows a long toast through the hosting activity, so getActivity must not be null when
        // this is called.
        Toast.makeText(getActivity(), "Please select one of the options", Toast.LENGTH_LONG).show();
    }
}
