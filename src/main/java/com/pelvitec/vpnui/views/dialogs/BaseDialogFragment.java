/*
 * Base for the app's dialog fragments. While attached, it keeps the host activity as the listener
 * type T, and it logs show and dismiss events to analytics under the activity's simple class name.
 * It also offers a show that commits even after the activity's state has been saved.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.pelvitec.util.AnalyticsLogger;

public abstract class BaseDialogFragment<T> extends DialogFragment {

	/**
	 * The cast to T is erased, so a host that does not implement T fails only when
	 * getActivityInstance's result is used; the field is null after onDetach.
	 */
	private T hostActivity;
	protected String mClassname;

	public final T getActivityInstance() {
		return hostActivity;
	}

	@Override
	public void onAttach(Activity activity) {

		// request the specific listener being implemented in the host activity when this
		// fragment is added to it
		hostActivity = (T) activity;
		
		// Subclasses use this as the analytics screen name when they log button clicks.
		mClassname = activity.getClass().getSimpleName();

		AnalyticsLogger.logItemViewed(mClassname, "show_dialog: " + getTag());

		super.onAttach(activity);

	}

	@Override
	public void onDetach() {

		hostActivity = null;
		
		AnalyticsLogger.logItemViewed(mClassname, "dismiss_dialog: "+getTag());
		
		super.onDetach();
	}

	@Override
	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Commits even when the activity has already saved its state, so the dialog may be missing
		// after a restore.
		ft.commitAllowingStateLoss();
	}

}
