/*
 * Drives a card that lists blocked apps in a RecyclerView, with tabs that choose a time window.
 * init stores the list, fragment and list type, shows or hides the list and tabs, and installs a
 * tab listener. Choosing a tab calls the fragment with a start and end time so it can reload the
 * card. selectedTab is shared by the listener, selectTab and refreshCard, so refreshCard repeats
 * the last chosen window. Views are bound in the constructor, and every other method depends on
 * that.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.BlockedApp;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.adapters.AppListAdapter;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.views.fragments.FeatureBaseFragment;

import java.util.List;

public class MaterialListAppCard {
    private final static Logger logger = Logger.getLogger(MaterialListAppCard.class);
    /**
     * Receives tab-driven refresh requests; it stays null until init sets it.
     */
    FeatureBaseFragment fragment;

    @BindView(com.pelvitec.util.R.id.title)
    TextView titleView;
    @BindView(R.id.action_view)
    Button actionButton;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.header)
    RelativeLayout headerLayout;
    @BindView(R.id.tabs)
    public TabLayout tabLayout;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(com.pelvitec.util.R.id.icon)
    ImageView icon;
    private View cardView;

    private Context context;
    /**
     * Index of the last tab handled by selectTab while a fragment was set. It starts at 0, the
     * last-day window.
     */
    private int selectedTab = 0;
    /**
     * Kept from init, where it is also passed to the adapter.
     */
    private int listType;
    private TabLayout.OnTabSelectedListener tabListener;

    public MaterialListAppCard(Context context, View cardView) {
        this.context = context;
        this.cardView = cardView;
        ButterKnife.bind(this, cardView);
        // Tabs stay hidden until init receives a non-null list.
        tabLayout.setVisibility(View.GONE);
    }

    public void init(List<BlockedApp> apps, FeatureBaseFragment fragment, int listType) {
        this.listType = listType;
        this.apps = apps;
        this.fragment = fragment;

        if (this.apps == null) {
            tabLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            tabLayout.setVisibility(View.VISIBLE);
            // The listener is only added at the end of init, so on the first call this selection
            // triggers no reload. It just marks the remembered tab.
            tabLayout.getTabAt(selectedTab).select();
            icon.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The context is cast to HomeScreenActivity, so a card created with any other context
            // fails here once a list is given.
            recyclerView.setAdapter(new AppListAdapter(context, this.apps, listType, ((HomeScreenActivity) context)));
        }

        // Each call to init replaces the listener added by an earlier call.
        if (tabListener != null) {
            // Removes the listener from an earlier init so each tab change reaches the fragment
            // only once.
            tabLayout.removeOnTabSelectedListener(tabListener);
        }
        // Only onTabSelected acts; unselect and reselect events are ignored.
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * The same list handed to the adapter. Null means init hid the list and tabs.
     */
    List<BlockedApp> apps;

    /**
     * Null or empty text hides the description; any other text is shown.
     */
    public void setDescription(@Nullable String desc) {
        if (TextUtils.isEmpty(desc)) {
            // Nothing to display, hide the view
            description.setVisibility(View.GONE);
        }
        else {
            description.setVisibility(View.VISIBLE);
            description.setText(desc);
        }
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a tab position to a time window that ends now and asks the fragment to refresh. Without
     * a fragment nothing happens and selectedTab is not updated. For example, position 1 requests
     * Utils.getTimeLastWeek() to Utils.getTimeNow().
     */
    private void selectTab(int position) {
        if (fragment != null) {
            selectedTab = position;
            switch (position) {
                case 0:
                    fragment.updateTopBlockedAppsCard(Utils.getTimeLastDay(), Utils.getTimeNow());
                    break;
                case 1:
                    fragment.updateTopBlockedAppsCard(Utils.getTimeLastWeek(), Utils.getTimeNow());
                    break;
                case 2:
                    fragment.updateTopBlockedAppsCard(Utils.getTimeLastMonth(), Utils.getTimeNow());
                    break;
                case 3:
                    // A start of 0 makes the window begin at the epoch, covering all time.
                    fragment.updateTopBlockedAppsCard(0L, Utils.getTimeNow());
                    break;
                default:
                    // selectedTab already holds the unknown position, so a later refreshCard
                    // reaches this branch again.
                    logger.error("Unhandled tab position: " + position);
            }
        }
    }

    public void refreshCard(int featFlag) {
        // Counts blocked entries for featFlag from time 0 to now. Any count above zero means
        // results, whatever window the selected tab covers.
        boolean hasResults = AppPackageProvider.getInstance().getTotalBlocked(featFlag, 0L,
                Utils.getTimeNow()) > 0;

        // Reloads the last chosen window through the fragment and hides the empty-state
        // description.
        if (hasResults) {
            selectTab(selectedTab);
            description.setVisibility(View.GONE);
        }
        else {
            // With nothing blocked, the description is shown and the tabs are hidden. The list's
            // visibility is left unchanged.
            description.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the card title
     *
     * @param title String Title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Sets the action button text and adds the click listening
     *
     * @param text              Action button text
     * @param onClickListener   onClick listener
     */
    public void setActionButton(String text, View.OnClickListener onClickListener) {
        actionButton.setText(text);
        // Replaces any listener set earlier on the button.
        actionButton.setOnClickListener(onClickListener);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the card icon
     *
     * @param icon      Source or resource
     * @param tintColor Tint color for image coloring
     */
    public void setIcon(Drawable icon, @ColorInt int tintColor) {
        this.icon.setVisibility(View.VISIBLE);
        this.icon.setImageDrawable(icon);
        // tintColor is a color value rather than a resource id, so it is applied directly with no
        // ContextCompat lookup.
        this.icon.setColorFilter(tintColor);
    }

}
