/*
 * Shows a non-cancelable dialog with three spinners, for preference, status and category, each
 * filled from a string-array resource id passed in the arguments. The factory methods pack the
 * title, message, button texts, the three array ids and a flag that hides the preference section
 * into the fragment arguments, and onCreateDialog reads them back. The positive button reports the
 * three selected positions to the host activity's listener, while the negative one only notifies
 * it. Both buttons log the click first.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;

public class BulkChangeDialogFragment extends BaseDialogFragment<BulkChangeDialogFragment.OnDialogFragmentClickListener>{
	
	/**
	 * Implemented by the host activity; onAttach casts the activity to this type.
	 */
	public interface OnDialogFragmentClickListener {
		void onPosBtnClicked(BulkChangeDialogFragment dialog, int preferenceSelected, int statusSelected, int categorySelected);
        void onNegBtnClicked(BulkChangeDialogFragment dialog);
    }

    /**
     * Same as the full factory, with the preference section shown.
     */
    public static BulkChangeDialogFragment newInstance(String title, String message, String posBtnText, String negBtnText, int preferenceList, int statusList, int categoryList) {
    	return newInstance(title, message, posBtnText, negBtnText, preferenceList, statusList, categoryList, false);
   	}
    
    /**
     * The arguments go into a Bundle so that they are restored when the system recreates the
     * fragment; the keys must match the ones read in onCreateDialog.
     */
    public static BulkChangeDialogFragment newInstance(String title, String message, String posBtnText, String negBtnText, int preferenceList, int statusList, int categoryList, boolean hidePrefSpinner) {
   	     BulkChangeDialogFragment frag = new BulkChangeDialogFragment();
   	     Bundle args = new Bundle();
   	     args.putString("title", title);
   	     args.putString("message", message);
   	     args.putString("posBtnText", posBtnText);
   	     args.putString("negBtnText", negBtnText);
   	     args.putInt("preferenceList", preferenceList);
   	     args.putInt("statusList", statusList);
   	     args.putInt("categoryList", categoryList);
   	     args.putBoolean("hidePrefSpinner", hidePrefSpinner);
   	     frag.setArguments(args);
   	     
   	     return frag;
    }
	  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {  	
    	LayoutInflater inflater = (LayoutInflater) Z7Shared.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View checkBoxView = inflater.inflate(R.layout.dialog_bulk_change, null);
	    
		final Spinner preferenceSpinner = (Spinner) checkBoxView.findViewById(R.id.preference_spinner);
		// The int argument is a string-array resource id. The closed spinner uses the app's item
		// layout, and the open list uses the platform dropdown row.
		ArrayAdapter<CharSequence> preferenceAdapter = ArrayAdapter.createFromResource(checkBoxView.getContext(), getArguments().getInt("preferenceList"), R.layout.settings_spinner_item_selected);
		preferenceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		preferenceSpinner.setAdapter(preferenceAdapter);
		// Tints the spinner background, including its arrow, black.
		preferenceSpinner.getBackground().setColorFilter(ContextCompat.getColor(Z7Shared.context, R.color.sysBlack), PorterDuff.Mode.SRC_ATOP);
		// Hides the whole preference section, but the spinner keeps its adapter and still reports
		// its selected position to onPosBtnClicked.
		if (getArguments().getBoolean("hidePrefSpinner"))
			checkBoxView.findViewById(R.id.preference_wifi_cellular_data).setVisibility(View.GONE);
		
	    final Spinner statusSpinner = (Spinner) checkBoxView.findViewById(R.id.status_spinner);
	    ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter.createFromResource(checkBoxView.getContext(), getArguments().getInt("statusList"), R.layout.settings_spinner_item_selected);
	    statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    statusSpinner.setAdapter(statusAdapter);
	    statusSpinner.getBackground().setColorFilter(ContextCompat.getColor(Z7Shared.context, R.color.sysBlack), PorterDuff.Mode.SRC_ATOP);
	    
	    final Spinner categorySpinner = (Spinner) checkBoxView.findViewById(R.id.category_spinner);
	    ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(checkBoxView.getContext(), getArguments().getInt("categoryList"), R.layout.settings_spinner_item_selected);
	    categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    categorySpinner.setAdapter(categoryAdapter);
	    categorySpinner.getBackground().setColorFilter(ContextCompat.getColor(Z7Shared.context, R.color.sysBlack), PorterDuff.Mode.SRC_ATOP);
			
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
                    	AnalyticsLogger.logContentSelected(mClassname, "Positive button clicked in dialog: "+getTag());
                    	// The positions are indexes into the three string arrays, read when the
                    	// button is pressed; getActivityInstance returns the host attached in
                    	// onAttach.
                    	getActivityInstance().onPosBtnClicked(BulkChangeDialogFragment.this, preferenceSpinner.getSelectedItemPosition(), statusSpinner.getSelectedItemPosition(), categorySpinner.getSelectedItemPosition());
                    }
                }
    		)
    		.setNegativeButton(getArguments().getString("negBtnText"),
                    new DialogInterface.OnClickListener()
                    {
                    	@Override
                    	public void onClick(DialogInterface dialog, int whichButton)
                    	{
                    		AnalyticsLogger.logContentSelected(mClassname, "Negative button clicked in dialog: "+getTag());
                    		getActivityInstance().onNegBtnClicked(BulkChangeDialogFragment.this);
                    	}
                    }
    		);

    	AlertDialog dialog = builder.create();
    	// Touches outside the dialog do not dismiss it.
    	dialog.setCanceledOnTouchOutside(false);

    	return dialog;
    }
}
