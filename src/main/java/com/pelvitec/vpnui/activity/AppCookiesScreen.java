/*
 * Tabbed screen of blocked-cookie lists for one app, with one page for each time window the pager
 * adapter defines. onCreate builds the adapter and pager, then adds one action bar tab per page.
 * Selecting a tab moves the pager, and swiping the pager selects the matching tab, which keeps the
 * two in step. Each page is an AppCookiesFragment built with its time filter and the package name
 * from the starting intent. The activity also keeps a swipe-lock flag that other code reads
 * through SwipeLockable.
 */
package com.pelvitec.vpnui.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.views.AppCookiesFragment;
import com.pelvitec.vpnui.views.SwipeLockable;
import com.pelvitec.vpnui.views.TimeFilter;
import com.umeng.analytics.MobclickAgent;

public class AppCookiesScreen
  extends FragmentActivity
  implements ActionBar.TabListener, SwipeLockable
{
  private CookiePagerAdapter pagerAdapter = null;
  ViewPager pager = null;
  String pkgName = null;
  /**
   * Only stored here: lockSwipe and unlockSwipe set it, and isSwipeLocked reports it.
   */
  private boolean swipeLocked=false;
  
  /**
   * Sets the filter on the fragment directly and also in its arguments under the R.string.arg key,
   * together with the package name.
   */
  static Fragment createCookiesFragment(AppCookiesScreen screen, TimeFilter timeFilter)
  {
    AppCookiesFragment fragment = new AppCookiesFragment();
    fragment.setTimeFilter(timeFilter);
    Bundle bundle = new Bundle();
    bundle.putSerializable(screen.getString(R.string.arg), timeFilter);
    // pkgName must already be set when pages are built; onCreate reads it from the intent before
    // it creates the adapter.
    bundle.putString("key_pkg_name", screen.pkgName);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  @Override
  public final boolean isSwipeLocked()
  {
    return this.swipeLocked;
  }
  
  @Override
  public final void lockSwipe()
  {
    this.swipeLocked = true;
  }
  
  @Override
  public final void unlockSwipe()
  {
    this.swipeLocked = false;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The older home screen holds the name activity_main_swipe in the same resources.
    setContentView(R.layout.activity_cookies_pager);
    Intent localIntent = getIntent();
    this.pkgName = localIntent.getStringExtra("key_pkg_name");
    ActionBar localActionBar = getActionBar();
    localActionBar.setHomeButtonEnabled(false);
    localActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    this.pagerAdapter = new CookiePagerAdapter(this, getSupportFragmentManager());
    this.pager = ((ViewPager)findViewById(R.id.pager_home));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(new CookiePageChangeListener(this,localActionBar));
    int i = this.pagerAdapter.getCount();
    // Adds one tab per page in page order, so a tab's position is its page index; the loop ends by
    // returning from onCreate. With two pages it adds tabs 0 and 1.
    for (int j = 0;; j++)
    {
      if (j >= i) {
        return;
      }
      localActionBar.addTab(localActionBar.newTab().setText(this.pagerAdapter.getPageTitle(j)).setTabListener(this));
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }
  
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }
  
  public void onTabReselected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction) {}
  
  public void onTabSelected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction)
  {
    // Tab position equals page index because tabs were added in page order.
    this.pager.setCurrentItem(paramTab.getPosition());
  }
  
  public void onTabUnselected(ActionBar.Tab paramTab, FragmentTransaction paramFragmentTransaction) {}

  /** One page of cookies per time window: the last day, then the last week. */
  static final class CookiePagerAdapter extends FragmentPagerAdapter
  {
    /**
     * This order fixes both the page order and the titles: LASTDAY is page 0 and LASTWEEK is page
     * 1.
     */
    private static final TimeFilter[] PAGES = { TimeFilter.LASTDAY, TimeFilter.LASTWEEK };
    private final AppCookiesScreen screen;

    CookiePagerAdapter(AppCookiesScreen screen, FragmentManager fm)
    {
      super(fm);
      this.screen = screen;
    }

    @Override
    public Fragment getItem(int position)
    {
      // FragmentPagerAdapter calls this only when it holds no fragment for the position yet; a
      // fragment that already exists is reused.
      return createCookiesFragment(this.screen, PAGES[position]);
    }

    @Override
    public int getCount()
    {
      return PAGES.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      // LASTDAY gets the hourly title; any other page gets the daily one.
      return this.screen.getString(PAGES[position] == TimeFilter.LASTDAY ? R.string.title_hourly : R.string.title_daily);
    }
  }

  /** Selects the tab of the page swiped to. */
  static final class CookiePageChangeListener extends ViewPager.SimpleOnPageChangeListener
  {
    private final ActionBar actionBar;

    CookiePageChangeListener(AppCookiesScreen screen, ActionBar actionBar)
    {
      this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position)
    {
      // Keeps the tabs in step when the user swipes instead of tapping a tab.
      this.actionBar.setSelectedNavigationItem(position);
    }
  }
}
