/*
 * Hosts three user filter lists, for blocking, whitelisting and SSL bypass, as tabs in a
 * ViewPager, with a floating button that adds a filter to the list on the selected tab. Tab titles
 * and fragments are parallel arrays handed to FilterPagerAdapter, so index i of each belongs to
 * the same tab, and the public tab constants match those indices. A caller can open a chosen tab
 * through ARGS_SELECTED_TAB, and setFABVisibility lets other code show or hide the button.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.adapters.FilterPagerAdapter;
import com.pelvitec.vpnui.views.fragments.BaseUserFilterFragment;
import com.pelvitec.vpnui.views.fragments.BlockingUserFilterFragment;
import com.pelvitec.vpnui.views.fragments.WhiteListSSLUserFilterFragment;
import com.pelvitec.vpnui.views.fragments.WhiteListUserFilterFragment;

public class AdBlockUserFilters extends SettingsBaseActivity {
    /**
     * Intent extra read as an int and passed straight to setCurrentItem, so the tab constants
     * below are its expected values.
     */
    public static final String ARGS_SELECTED_TAB = "ARGS_SELECTED_TAB";
    /**
     * These values match the positions in the titles and fragments arrays built in onCreate.
     */
    public static final int BLOCKING_TAB = 0;
    public static final int WHITELIST_TAB = 1;
    public static final int SSL_BYPASS_TAB = 2;

    FloatingActionButton floatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_additional_filters);

        ViewPager viewPager = (ViewPager) findViewById(R.id.fragment_view_pager);

        // Order must match the fragments array below and the tab constants above.
        String [] tabTitles = new String [] {
                getString(R.string.menu_item_add_blocked),
                getString(R.string.menu_item_add_white_list),
                getString(R.string.menu_item_add_ssl_white_list)
        };

        BaseUserFilterFragment[] fragments =  new BaseUserFilterFragment[] {
                new BlockingUserFilterFragment(),
                new WhiteListUserFilterFragment(),
                new WhiteListSSLUserFilterFragment()
        };

        final FilterPagerAdapter adapter = new FilterPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);

        viewPager.setAdapter(adapter);

        final TabLayout mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Builds the tabs from the pager's adapter and keeps tab selection in step with page
        // swipes.
        mTabLayout.setupWithViewPager(viewPager);

        floatingButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the selected tab position as the adapter index, so it relies on tabs and
                // pages sharing one order.
                BaseUserFilterFragment fragment = (BaseUserFilterFragment) adapter.getItem(mTabLayout.getSelectedTabPosition());
                fragment.addNewFilter();
            }
        });
        
        // Without the extra the pager stays on its first page; the 0 default below is never used
        // because presence is checked first.
        if(getIntent().hasExtra(ARGS_SELECTED_TAB)) {
            int selectedTab = getIntent().getIntExtra(ARGS_SELECTED_TAB, 0);
            viewPager.setCurrentItem(selectedTab);
        }
        getToolbar(getString(R.string.pref_vpn_ad_blocking_user_filters_title), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_additional_filters, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_help:
                // Opens the FAQ page in WebViewActivity, passing the address and screen title as
                // extras.
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("url", getString(R.string.faq_url));
                i.putExtra("title", getString(R.string.adclear_name));
                startActivity(i);
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks isShown first so show or hide runs only when the visibility actually changes.
     */
    public void setFABVisibility(boolean visible) {

        if(visible) {
            if (!floatingButton.isShown())
                floatingButton.show();
        } else {
            if (floatingButton.isShown())
                floatingButton.hide();
        }
    }
}
