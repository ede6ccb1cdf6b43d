/*
 * Shows a basic two-button alert whose title, message and button texts come from the fragment
 * arguments. A button press logs an analytics event and then calls the host activity's listener.
 * Whether the back key and outside touches may dismiss the dialog is chosen per instance through
 * allowCancel, which is false by default.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.pelvitec.asimov.R;
import com.pelvitec.util.AnalyticsLogger;

public class GeneralDialogFragment extends BaseDialogFragment<GeneralDialogFragment.OnDialogFragmentClickListener> {
	
	/**
	 * Argument keys, protected so that subclasses can read or supply the same values.
	 */
	protected static final String TITLE_KEY = "title";
	protected static final String MESSAGE_KEY = "message";
	protected static final String POS_BTN_KEY = "posBtnText";
	protected static final String NEG_BTN_KEY = "negBtnText";
	
	public interface OnDialogFragmentClickListener {
        void onPosBtnClicked(GeneralDialogFragment dialog);
        void onNegBtnClicked(GeneralDialogFragment dialog);
    }

    /**
     * Sets allowCancel to false, giving a dialog that only its buttons close.
     */
    public static GeneralDialogFragment newInstance(String title, String message, String posBtnText, String negBtnText) {
    	return newInstance(title, message, posBtnText, negBtnText, false);
	  }
  
    /**
     * allowCancel is unboxed when it is stored, so passing null throws NullPointerException.
     */
    public static GeneralDialogFragment newInstance(String title, String message, String posBtnText, String negBtnText, Boolean allowCancel) {
    	GeneralDialogFragment frag = new GeneralDialogFragment();
    	Bundle args = new Bundle();
    	args.putString(TITLE_KEY, title);
    	args.putString(MESSAGE_KEY, message);
    	args.putString(POS_BTN_KEY, posBtnText);
    	args.putString(NEG_BTN_KEY, negBtnText);
    	args.putBoolean("allowCancel", allowCancel);
    	frag.setArguments(args);
    	
    	return frag;
    }
  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {  	
    	AlertDialog.Builder builder;
    	if (Build.VERSION.SDK_INT >= 22)
    		builder = new AlertDialog.Builder(getActivity(), com.pelvitec.adclear.R.style.DialogTheme);
    	else
    		builder = new AlertDialog.Builder(getActivity(), 
    		        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    	
    	AlertDialog ad = builder.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.logo))
    		.setMessage(getArguments().getString(MESSAGE_KEY))
    		.setCancelable(false)
    		.setPositiveButton(getArguments().getString(POS_BTN_KEY),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	AnalyticsLogger.logContentSelected(mClassname, "pos_btn_click_dialog: "+getTag());
                	getActivityInstance().onPosBtnClicked(GeneralDialogFragment.this);
                }
            }
    		)
    		.setNegativeButton(getArguments().getString(NEG_BTN_KEY),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	AnalyticsLogger.logContentSelected(mClassname, "neg_btn_click_dialog: "+getTag());
                	getActivityInstance().onNegBtnClicked(GeneralDialogFragment.this);
                }
            }
    		).create();
    	// A null title removes the title area entirely; the feature is requested before the dialog
    	// is shown, as Android requires.
    	String title = getArguments().getString(TITLE_KEY);
    	if (title == null)
    		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	else
    		ad.setTitle(title);

    	// DialogFragment applies this fragment flag to the dialog when showing it, replacing the
    	// builder's setCancelable(false). For example, allowCancel true lets both the back key and
    	// outside touches dismiss the dialog.
    	setCancelable(getArguments().getBoolean("allowCancel"));
    	ad.setCanceledOnTouchOutside(getArguments().getBoolean("allowCancel"));

    	return ad;
    }
}
