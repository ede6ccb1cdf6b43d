/*
 * Multi-select preference for four data warnings: plan high, plan low, daily limit and roaming.
 * Before the dialog is built, it replaces the stock entry list with these labels. When the engine
 * is connected, the first two labels show the current thresholds and each item is checked from the
 * engine's warning flags. Item choices, OK and Cancel go to separate listener classes that are
 * given this preference.
 */
package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.DataCondition;

public class DataUserWarningsPref extends MultiSelectListPreference {
	
	String title;
	private Context context;
	/**
	 * Index order matches the entries: plan high, plan low, daily limit, roaming. All start
	 * checked and stay checked if the engine cannot be read.
	 */
	boolean[] selected = {true, true, true, true};
	
	// Constructor
	public DataUserWarningsPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The title comes from android:title, as a string resource or a literal.
		int titleId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", 0);
		if (titleId == 0) {
			title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		} else {
			title = this.context.getString(titleId);
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Labels 0 and 1 show the live thresholds when the engine is connected, and plain names
		// otherwise.
		String[] entries = new String[4];
		entries[0] = "Plan high";
		entries[1] = "Plan low";
		entries[2] = "Daily limit";
		entries[3] = "Roaming";

		try {
	      	if (AppService.getInstance().isEngineConnected()) {
		        // Example: an upper threshold of 80 gives the label "80% of plan".
		        entries[0] = String.valueOf(AppService.getInstance().getUpperThreshold()) + "% of plan";
		        entries[1] = String.valueOf(AppService.getInstance().getLowerThreshold()) + "% of plan";
		        selected[0] = AppService.getInstance().isWarningEnabled(DataCondition.PLAN_HIGH);		
		        selected[1] = AppService.getInstance().isWarningEnabled(DataCondition.PLAN_LOW);		
		        selected[2] = AppService.getInstance().isWarningEnabled(DataCondition.DAILY_LIMIT);	
		        selected[3] = AppService.getInstance().isWarningEnabled(DataCondition.ROAMING);		
	      	}
		} catch (Exception e) {
			// Nothing
		}
		
		builder.setTitle(title);
		// The selected array is passed in, so the dialog opens with these check states.
		builder.setMultiChoiceItems(entries, selected, new WarningChoiceListener(this));
		builder.setPositiveButton("OK", new WarningOkListener(this));
		builder.setNegativeButton("Cancel", new WarningCancelListener(this));
	}
}
