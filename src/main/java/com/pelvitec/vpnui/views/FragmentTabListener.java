package com.pelvitec.vpnui.views;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows its fragment in the activity's content while its action-bar tab is selected.
 */
public class FragmentTabListener implements ActionBar.TabListener {

    private final Fragment fragment;

    public FragmentTabListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else {
            ft.add(android.R.id.content, fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.detach(fragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
