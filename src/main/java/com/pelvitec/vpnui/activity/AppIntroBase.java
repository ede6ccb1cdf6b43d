/*
 * Base activity for intro screens built on AppIntro. On create it stores the context, the simple
 * class name and a VPNHelper, and it hands every activity result to that helper. activity is set
 * only in onResume, so it is null until the first resume. removeSlide takes a fragment out of the
 * pager's list and refreshes the adapter.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.pelvitec.vpnui.util.VPNHelper;

public abstract class AppIntroBase extends AppIntro {
    protected String mClassname;
    protected Context mContext;
    protected Activity activity;
    protected VPNHelper vpnHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mClassname = this.getClass().getSimpleName();
        vpnHelper = new VPNHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, and the request code is not checked, so each result goes to
        // vpnHelper.
        vpnHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only removes the fragment from the list; in wizard mode the off-screen limit is shrunk to
     * match the new count.
     */
    public void removeSlide(@NonNull Fragment fragment) {
        fragments.remove(fragment);
        if(isWizardMode) {
            // Set the number of pages we have, so the scrolling will work
            setOffScreenPageLimit(fragments.size());
        }
        // Ask the adapter to refresh itself
        mPagerAdapter.notifyDataSetChanged();
    }
}
