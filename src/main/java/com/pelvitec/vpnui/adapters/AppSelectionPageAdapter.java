/*
 * Supplies a two-page ViewPager, Wi-Fi then cellular, and builds an AppSelectionPagerFragment for
 * a page from its index. Page titles come from string resources through the stored Context.
 */
package com.pelvitec.vpnui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.views.fragments.AppSelectionPagerFragment;

public class AppSelectionPageAdapter extends FragmentStatePagerAdapter {

    public static final int PAGE_WIFI = 0;
    public static final int PAGE_CELLULAR = 1;

    private Context context;

    public AppSelectionPageAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public AppSelectionPagerFragment getItem(int position) {
        return AppSelectionPagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Fixed to match PAGE_WIFI and PAGE_CELLULAR. Adding a page needs a new constant, a title
        // case and a higher count.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = null;

        // Any position other than the two constants gets a null title.
        switch (position) {
            case PAGE_WIFI:
                title = context.getString(R.string.wifi);
                break;
            case PAGE_CELLULAR:
                title = context.getString(R.string.cellular);
                break;
        }

        return title;
    }
}
