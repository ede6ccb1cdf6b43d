/*
 * Onboarding slide built from the onboarding_snooze layout; its main_layout root becomes
 * layoutContainer so BaseOnboarding can tint it. getDefaultBackgroundColor resolves md_white_1000
 * through getContext(), which is non-null only while attached. isPolicyRespected returns true in
 * every case, and onUserIllegallyRequestedNextPage shows the same options toast as
 * FirewallOnboarding.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvitec.adclear.R;

public class SnoozeOnboarding extends BaseOnboarding {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_snooze, container, false);

        layoutContainer = (RelativeLayout) view.findViewById(R.id.main_layout);
        return view;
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
        Toast.makeText(getActivity(), "Please select one of the options", Toast.LENGTH_LONG).show();
    }
}
