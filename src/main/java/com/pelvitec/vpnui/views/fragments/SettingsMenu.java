/*
 * Builds a settings screen that hosts category fragments as children inside a scroll view, made
 * through the nested Builder. newInstance puts the title id and back-button flag in the arguments
 * but keeps the category list only in a field. onCreateView adds the categories that are not yet
 * attached to the child fragment manager and restores the scroll offset. onDestroyView removes
 * them, so each new view adds them again.
 */
package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;

import com.pelvitec.util.R;
import com.pelvitec.vpnui.util.SettingsMenuCategory;

import java.util.ArrayList;
import java.util.List;

public class SettingsMenu extends BaseFragment {
    private List<BaseFragment> categories;
    boolean backButtonEnabled = true;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private static SettingsMenu newInstance(int titleID, List<BaseFragment> categories, boolean showBackButton) {
        SettingsMenu instance = new SettingsMenu();
        instance.categories = categories;
        Bundle args = new Bundle();
        // A titleID of -1 means no title: the key is left out and getTitle returns null.
        if (titleID != -1) {
            args.putInt("ARGS_TITLE", titleID);
        }
        args.putBoolean("ARGS_TITLE_BACKBUTTON", showBackButton);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public int getLayoutResourceId() {
        return com.pelvitec.adclear.R.layout.settings_layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // A null list adds no children; already attached categories are skipped so none is added
        // twice.
        if (categories != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (BaseFragment category : categories) {
                if (!category.isAdded()) {
                    transaction.add(com.pelvitec.adclear.R.id.settings_layout, category, category.getTag());
                }
            }
            transaction.commit();
        }
        if (savedInstanceState != null) {
            int scrollPosition = savedInstanceState.getInt("SCROLLPOSITION", 0);
            // Only a positive saved offset is applied; the default of 0 already matches the top.
            if (scrollPosition > 0) {
                scrollView.scrollTo(0, scrollPosition);
            }
        }
        // Bundle.getBoolean returns false when the key is missing, which hides the back button.
        backButtonEnabled = getArguments().getBoolean("ARGS_TITLE_BACKBUTTON");
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            outState.putInt("SCROLLPOSITION", scrollView.getScrollY());
        }
    }

    @Override
    public void onDestroyView() {
        // Children are removed before the parent's view is torn down; commitAllowingStateLoss lets
        // this run even after the state has been saved.
        if (categories != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (BaseFragment category : categories) {
                if (category.isAdded()) {
                    transaction.remove(category);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public String getToolbarTitle() {
        return getTitle();
    }

    /**
     * Returns null when the builder set no title.
     */
    public String getTitle() {
        return getArguments().containsKey("ARGS_TITLE") ? getString(getArguments().getInt("ARGS_TITLE")) : null;
    }

    @Override
    public boolean showBackButton() {
        return backButtonEnabled;
    }

    /**
     * Defaults are no title (-1), a shown back button and an empty category list; build passes
     * this same list object, so categories added after build also reach the built menu.
     */
    public static class Builder {
        private List<BaseFragment> categories = new ArrayList<>();
        private int titleId = -1;
        private boolean showBackButton = true;

        public Builder title(int titleID) {
            this.titleId = titleID;
            return this;
        }

        public Builder addCategory(SettingsMenuCategory category) {
            categories.add(category);
            return this;
        }

        public SettingsMenu build() {
            return SettingsMenu.newInstance(titleId, categories, showBackButton);
        }

        public Builder hideBackButton() {
            this.showBackButton = false;
            return this;
        }
    }
}
