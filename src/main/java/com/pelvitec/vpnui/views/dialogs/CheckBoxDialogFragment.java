/*
 * Shows a dialog with a message, one check box and two buttons; all the texts and the initial
 * check state come from the fragment arguments. Toggling the box, or pressing either button, logs
 * an analytics event and then calls the matching method on the host activity's listener. Each call
 * passes this fragment, so the host can tell dialogs apart, for instance by tag. Both the dialog
 * and the fragment are made non-cancelable and outside touches are ignored, so a button press is
 * what ends it.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;

public class CheckBoxDialogFragment extends BaseDialogFragment<CheckBoxDialogFragment.OnDialogFragmentClickListener> {
	
	/**
	 * onCheckBoxClicked fires on every change of the box, before any button is pressed, and passes
	 * the new state.
	 */
	public interface OnDialogFragmentClickListener {
        void onPosBtnClicked(CheckBoxDialogFragment dialog);
        void onNegBtnClicked(CheckBoxDialogFragment dialog);
        void onCheckBoxClicked(CheckBoxDialogFragment dialog, boolean checked);
    }

    /**
     * checkBoxValue is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public static CheckBoxDialogFragment newInstance(String title, String message, String posBtnText, String negBtnText, Boolean checkBoxValue, String checkBoxText) {
   	     CheckBoxDialogFragment frag = new CheckBoxDialogFragment();
   	     Bundle args = new Bundle();
   	     args.putString("title", title);
   	     args.putString("message", message);
   	     args.putString("posBtnText", posBtnText);
   	     args.putString("negBtnText", negBtnText);
   	     args.putBoolean("checkBoxValue", checkBoxValue);
   	     args.putString("checkBoxText", checkBoxText);
   	     frag.setArguments(args);
   	     return frag;
    }
  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {  	
    	LayoutInflater inflater = (LayoutInflater) Z7Shared.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View checkBoxView = inflater.inflate(R.layout.dialog_checkbox, null);
	    // The checkbox id comes from com.pelvitec.util.R, so dialog_checkbox must declare a view with
	    // that id.
	    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(com.pelvitec.util.R.id.checkbox);
	    // The initial state is set before the listener is attached, so restoring it does not
	    // report a click to the host.
	    checkBox.setChecked(getArguments().getBoolean("checkBoxValue"));
	    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			      @Override
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  AnalyticsLogger.logContentSelected(mClassname, "checkbox_click_dialog: "+getTag());
			    	  getActivityInstance().onCheckBoxClicked(CheckBoxDialogFragment.this, isChecked);
			      }
			});
	    checkBox.setText(getArguments().getString("checkBoxText"));
	    checkBox.setTextColor(getResources().getColor(R.color.colorDarkText));
			
		AlertDialog.Builder builder;
		// From API 22 on, the app's dialog theme is used; before that, the device default light
		// theme is used.
		if (Build.VERSION.SDK_INT >= 22)
			builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
		else {
			builder = new AlertDialog.Builder(getActivity(),
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		
    	builder
    		.setIcon(getResources().getDrawable(com.pelvitec.asimov.R.drawable.logo))
    		.setTitle(getArguments().getString("title"))
    		.setMessage(getArguments().getString("message"))
    		.setView(checkBoxView)
    		.setCancelable(false)
    		.setPositiveButton(getArguments().getString("posBtnText"),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    	AnalyticsLogger.logContentSelected(mClassname, "pos_btn_click_dialog: "+getTag());
                    	getActivityInstance().onPosBtnClicked(CheckBoxDialogFragment.this);
                    }
                }
    		)
    		.setNegativeButton(getArguments().getString("negBtnText"),
                    new DialogInterface.OnClickListener()
                    {
                    	@Override
                    	public void onClick(DialogInterface dialog, int whichButton)
                    	{
                    		AnalyticsLogger.logContentSelected(mClassname, "neg_btn_click_dialog: "+getTag());
                    		getActivityInstance().onNegBtnClicked(CheckBoxDialogFragment.this);
                    	}
                    }
    		);

    	AlertDialog dialog = builder.create();
    	dialog.setCanceledOnTouchOutside(false);
    	// DialogFragment applies its own cancelable flag to the dialog when it shows it, so this
    	// call is what keeps the back key from dismissing the dialog; the builder setting alone
    	// would be replaced.
    	setCancelable(false);

    	return dialog;
    }
}
