/*
 * Base for settings screens that show a single SettingsMenu child inside a frame of their own
 * layout. Each subclass builds the menu once through buildContent. The cached menu is attached to
 * the child fragment manager when the view is created and detached when the view is destroyed. The
 * toolbar title is read from that menu, so it is valid only after getContentFragment has run in
 * onCreateView.
 */
package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitec.adclear.R;

public abstract class BaseSettingsFragment extends BaseFragment {
    private SettingsMenu contentFragment;

    @Override
    public int getLayoutResourceId() {
        return R.layout.settings_frame;
    }

    /**
     * The menu is added the first time, and replaced if it is already attached, so a rebuilt view
     * does not hold it twice. The fragment's own tag is reused for the transaction.
     */
    public void addChildFragment(SettingsMenu fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.settings_frame, fragment, fragment.getTag());
        } else {
            transaction.replace(R.id.settings_frame, fragment, fragment.getTag());
        }
        transaction.commit();
    }

    public void removeChildFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (contentFragment != null && contentFragment.isAdded()) {
            transaction.remove(contentFragment);
        }
        // commitAllowingStateLoss is used because this runs from onDestroyView, which may come
        // after the state is saved, when a normal commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public int getFragmentContainerID() {
        return R.id.fragment_container;
    }


    @Override
    public boolean showBackButton() {
        return true;
    }

    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(willHaveOptionsMenu());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addChildFragment(getContentFragment());
        return view;
    }

    public boolean willHaveOptionsMenu(){
        return false;
    }

    @Override
    public void onDestroyView() {
        removeChildFragment();
        super.onDestroyView();
    }

    /**
     * The menu is built at most once per fragment instance, so the same menu object comes back
     * each time the view is recreated.
     */
    public SettingsMenu getContentFragment() {
        if (contentFragment == null) {
            contentFragment = buildContent();
        }
        return contentFragment;
    }

    public abstract SettingsMenu buildContent();

    @Override
    public String getToolbarTitle() {
        return contentFragment.getTitle();
    }

}
