/*
 * Serves a fixed array of user filter fragments as pager tabs, titled from a parallel array at the
 * same indexes. Whenever the pager asks for a page, that fragment gets its floating button shown
 * and its selection cleared before being returned.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvitec.vpnui.views.fragments.BaseUserFilterFragment;

public class FilterPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed in step with fragments, so it must be at least as long as that array.
         */
        String tabTitles [];
        BaseUserFilterFragment fragments [];

        public FilterPagerAdapter(FragmentManager fm, String[] titles, BaseUserFilterFragment[] filterFragments) {
            super(fm);
            tabTitles = titles;
            fragments = filterFragments;
        }

        @Override
        public Fragment getItem(int position) {
            BaseUserFilterFragment userFragment = fragments[position];
            userFragment.setFABVisibility(true);
            userFragment.clearSelected();
            return userFragment;
        }

        @Override
        public int getCount() {
            // The page count comes from the fragments array alone.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
