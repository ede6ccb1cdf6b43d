/*
 * A settings fragment that shows an optional heading and hosts a group of item fragments as its
 * children. Builder gathers the title, card flag and items. The title and card flag go into the
 * arguments bundle, but the item list is held only in the menuItems field. Each time the view is
 * created, items not yet attached are added to the container. When the view is destroyed they are
 * removed again, so the next view creation adds them afresh.
 */
package com.pelvitec.vpnui.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.views.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple fragment for creating Settings Menu Category.
 */

public class SettingsMenuCategory extends BaseFragment {
    /**
     * Holds the very list the Builder filled, so items added to that Builder after build() also
     * appear here.
     */
    public List<BaseFragment> menuItems;

    @BindView(R.id.settings_category_title)
    TextView titleView;

    public SettingsMenuCategory() {
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    /**
     * Title text and title id share the key TITLE, so only one is stored. Non-empty text wins;
     * null or empty text falls back to the id.
     */
    private static SettingsMenuCategory newInstance(int titleID, String titleText, boolean showCard) {
        SettingsMenuCategory fragment = new SettingsMenuCategory();
        Bundle args = new Bundle();
        if (titleText != null && !titleText.isEmpty()) {
            args.putString("TITLE", titleText);
        } else {
            args.putInt("TITLE", titleID);
        }
        args.putBoolean("SHOW_CARD", showCard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return getArguments().getBoolean("SHOW_CARD") ? R.layout.settings_category : R.layout.settings_category_no_card;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        updateTitleView();
        // All additions go into one transaction committed at the end. Items already added are
        // skipped, so no child is attached twice.
        if (menuItems != null) {
            FragmentTransaction childTransaction = getChildFragmentManager().beginTransaction();
            for (BaseFragment item : menuItems) {
                if (!item.isAdded()) {
                    childTransaction.add(R.id.settings_container, item, item.getTag());
                }
            }
            childTransaction.commit();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (menuItems != null) {
            FragmentTransaction childTransaction = getChildFragmentManager().beginTransaction();
            for (BaseFragment item : menuItems) {
                if (item.isAdded()) {
                    childTransaction.remove(item);
                }
            }
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved, where a plain commit would throw.
            childTransaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    private void updateTitleView() {
        // The resolved title text is compared with the default title string. Any title with that
        // text hides the heading, whether it was given as an id or as a string.
        if (getTitle().equals(getString(R.string.pref_details_default_title))) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void addSettingsItem(SettingsMenuItem item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    /**
     * Returns the stored string when TITLE holds one, otherwise resolves the stored resource id.
     */
    public String getTitle() {
        final Bundle arguments = getArguments();
        return arguments.get("TITLE") instanceof String ?
                arguments.getString("TITLE") : getString(arguments.getInt("TITLE"));
    }

    public static class Builder {
        private int titleId;
        private String titleText;
        private boolean showCard;
        private List<BaseFragment> items;

        public Builder() {
            showCard = true;
            // Defaults to the default title, which updateTitleView hides, so a category built
            // without title() shows no heading.
            titleId = R.string.pref_details_default_title;
            items = new ArrayList<>();
        }

        public Builder title(int titleID) {
            titleId = titleID;
            return this;
        }

        public Builder title(String title) {
            titleText = title;
            return this;
        }

        public Builder addItem(BaseFragment item) {
            items.add(item);
            return this;
        }

        public Builder hideCard() {
            showCard = false;
            return this;
        }

        public SettingsMenuCategory build() {
            SettingsMenuCategory fragment
                    = SettingsMenuCategory.newInstance(titleId, titleText, showCard);
            fragment.menuItems = items;
            return fragment;
        }
    }
}
