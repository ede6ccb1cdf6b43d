/*
 * Base for dialog fragments that call back into their host activity: onAttach stores the activity
 * as the callback type T and onDetach clears it. getActivityInstance therefore returns null
 * outside that window.
 */
package com.pelvitec.vpnui.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public abstract class BaseDialogFragment<T> extends DialogFragment {

    private T mActivityInstance;

    public final T getActivityInstance() {
        return mActivityInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast is unchecked because of erasure, so a host that does not implement T fails only
        // when a callback on it is later invoked.
        mActivityInstance = (T) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityInstance = null;
    }

    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
