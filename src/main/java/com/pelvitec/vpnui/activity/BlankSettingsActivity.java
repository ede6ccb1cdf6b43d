/*
 * Settings host activity that creates one fragment by class name from its launching intent and
 * swaps sub-menu fragments into the same container. onCreate picks the FAQ layout only for
 * FAQFragment and the settings layout for any other name; both must provide fragment_container and
 * app_bar. The first fragment is not added to the back stack but showSubMenu fragments are, so
 * onBackPressed pops sub-menus one at a time before leaving the activity. The app bar is
 * re-expanded after every swap.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.views.fragments.FAQFragment;

/**
 * Hosts a single settings fragment whose class name is passed in the intent
 * 
 * @see SettingsBaseActivity
 */
public class BlankSettingsActivity extends SettingsBaseActivity {

    public static final String ARGS_FRAGMENT_CLASSNAME = "FRAG_CLASSNAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra, no layout is set and no fragment is loaded.
        if (intent != null) {
            if (intent.hasExtra(ARGS_FRAGMENT_CLASSNAME)) {
                String fragmentClassName = intent.getStringExtra(ARGS_FRAGMENT_CLASSNAME);
                if (fragmentClassName.equals(FAQFragment.class.getName())) {
                    setContentView(R.layout.activity_faq);
                } else {
                    setContentView(R.layout.activity_settings);
                }
                loadFragment(fragmentClassName);
            }
        }
    }

    private void loadFragment(String fragmentClassName) {
        // Fragment.instantiate builds the fragment by reflection from its class name; a fresh
        // fragment has no tag yet, so getTag passes null to replace.
        Fragment fragment = Fragment.instantiate(this, fragmentClassName);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out_fast, R.anim.fade_in_fast, R.anim.fade_out_fast).replace(R.id.fragment_container,
                fragment, fragment.getTag()).commit();
        expandAppBar();
    }

    public void expandAppBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);
    }
    public void showSubMenu(String fragmentClassName) {
        Fragment fragment = Fragment.instantiate(this, fragmentClassName);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragment.getTag()).addToBackStack(fragment.getTag()).commit();
        expandAppBar();
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() >0){
            getSupportFragmentManager().popBackStack();
            expandAppBar();
        } else {
            super.onBackPressed();
        }
    }

}
