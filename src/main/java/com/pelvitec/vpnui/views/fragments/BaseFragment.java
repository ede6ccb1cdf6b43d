package com.pelvitec.vpnui.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.BaseActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments: inflates {@link #getLayoutResourceId()} and binds the subclass's views;
 * a fragment with a toolbar title puts it, with its back button, on the host's toolbar when
 * shown, as BasePreferenceFragment does for the preference screens.
 */
public abstract class BaseFragment extends Fragment {

    protected String className = getClass().getSimpleName();
    protected Logger LOG = Logger.getLogger(getClass());
    private Unbinder unbinder;

    public abstract int getLayoutResourceId();

    /** The host toolbar's title while this fragment is shown; null leaves the toolbar alone. */
    public String getToolbarTitle() {
        return null;
    }

    public boolean showBackButton() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getToolbarTitle();
        if (title != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).getToolbar(title, showBackButton());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
