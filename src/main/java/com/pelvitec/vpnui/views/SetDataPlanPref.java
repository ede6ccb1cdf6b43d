/*
 * Dialog preference for a mobile data plan: billing start day, plan limit and data used so far.
 * Each amount is entered as a number with an MB or GB choice. onCreateDialogView reads the current
 * values from the engine and converts bytes to a display unit. onClick, wired to the positive
 * button in showDialog, parses the fields back to bytes and marks the plan configured. It then
 * sends only the values that differ to AppService. A parse error shows a toast and keeps the
 * dialog open.
 */
package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.DataCategory;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo.NetworkType;
import com.pelvitec.vpnui.activity.Analytics;
import com.pelvitec.vpnui.util.VpnUtils;

import java.util.List;
import java.util.Map;

public class SetDataPlanPref extends DialogPreference implements View.OnClickListener {
	private Context context;
    private long planLimitBytes;
    /**
     * The data-used figure as shown in the dialog, in the unit given by dataUsedInMb; onClick
     * compares against it to tell whether the user edited it.
     */
    private long dataUsedAmount;
    private long dataUsedBytes;
	private EditText dataUsedEdit;
	private EditText mobileLimitEdit;
    private boolean dataUsedInMb;
	private NumberPicker startDatePicker;
	private RadioButton dataUsedMbRadio;
	private RadioButton dataUsedGbRadio;
	private RadioButton mobileMbRadio;
	private RadioButton mobileGbRadio;
	private boolean dataUsedChanged;
	int billStartDate;

	public SetDataPlanPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);

		// With the button's own listener replaced, the dialog no longer closes by itself, so
		// onClick can return early on bad input.
		Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        try {
			// An empty or non-numeric field throws NumberFormatException, which is caught below.
			planLimitBytes = Long.valueOf(mobileLimitEdit.getText().toString());
            if (mobileMbRadio.isChecked()) {
            	// Example: 500 in MB becomes 500 * 1048576 = 524288000 bytes; 2 in GB becomes
            	// 2147483648 bytes, the multiply being done in long.
            	planLimitBytes *= 1024*1024;
            } else {
            	planLimitBytes *= 1024*1024*1024;
            }
		} catch (NumberFormatException e) {
			Toast.makeText(context, "Please enter mobile data limit", Toast.LENGTH_LONG).show();
			return;
		}

        // The field is reparsed only to detect a change. If the number and unit match what was
        // shown, the engine's exact byte count is left alone rather than replaced by the truncated
        // display value.
        try {
        	// If state changed 
        	if ((dataUsedAmount != Long.valueOf(dataUsedEdit.getText().toString())) || (dataUsedInMb != dataUsedMbRadio.isChecked())) {
            	// Get amount from EditText and adjust value based on MB vs GB choice
                dataUsedBytes = Long.valueOf(dataUsedEdit.getText().toString());
                if (dataUsedMbRadio.isChecked()) {
                	dataUsedBytes *= 1024*1024;
                } else {
                	dataUsedBytes *= 1024*1024*1024;
                }
                dataUsedChanged = true;
        	} else {
        		dataUsedChanged = false;
        	}
		} catch (NumberFormatException e) {
			Toast.makeText(context, "Please enter valid data used", Toast.LENGTH_LONG).show();
			return;
		}

		Analytics.trackEvent("Setting", "Data_PlanSetup_Completed");

        // The plan counts as configured even when the engine is not connected and nothing below is
        // sent.
        VpnUtils.setDataPlanConfigured(context);
        try {
        	if (AppService.getInstance().isEngineConnected()) {
				// Each value is written only when it differs from the engine's current one.
				if (AppService.getInstance().getBillStartDate() != billStartDate) {
					AppService.getInstance().setBillStartDate(billStartDate);
				}
				
				if (AppService.getInstance().getPlanLimit() != planLimitBytes) {
					AppService.getInstance().setPlanLimit(planLimitBytes);
				}
				
				if (dataUsedChanged) {
	        		AppService.getInstance().setDataUsed(dataUsedBytes);
				}
        	}
		} catch (Exception e1) {
		}

		((AlertDialog) getDialog()).dismiss();
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.pref_set_data_plan, null);

		try {
        	// Without a connected engine the fields keep their previous values, 0 on first use, so
        	// both amounts show as 0 MB.
        	if (AppService.getInstance().isEngineConnected()) {
        		billStartDate = AppService.getInstance().getBillStartDate();
				planLimitBytes  = AppService.getInstance().getPlanLimit();
				
				// Mobile bytes of the "all" entry in the DATA_CATEGORY_ALL category; if no
				// category matches, used stays 0.
				dataUsedBytes  = 0;
				List<CategoryTrafficInfo> trackingInfo = AppService.getInstance().getTrafficInfo(3);
				for (CategoryTrafficInfo categoryTrafficInfo : trackingInfo) {
					if (categoryTrafficInfo.getCategory() == DataCategory.DATA_CATEGORY_ALL) {
						Map<String, AppTrafficInfo> appInfolist = categoryTrafficInfo.getAppBytesMap();
						AppTrafficInfo appinfo = appInfolist.get("all");
	        			dataUsedBytes = appinfo.getBytes(NetworkType.MOBILE);
						break;
	        		}
				}
        	}
		} catch (Exception e1) {
		}

        startDatePicker = (NumberPicker) v.findViewById(R.id.editTextBillStartDate);
		startDatePicker.setMinValue(1);
		// The picker offers days 1 to 29.
		startDatePicker.setMaxValue(31 - 2);
        startDatePicker.setValue((int) billStartDate);
        startDatePicker.setOnValueChangedListener(new StartDateChangeListener(this));

        mobileLimitEdit = (EditText) v.findViewById(R.id.editTextMobileDataLimit);
        mobileMbRadio = (RadioButton) v.findViewById(R.id.radioMobileDataLimitMB);
        mobileGbRadio = (RadioButton) v.findViewById(R.id.radioMobileDataLimitGB);
        // A negative limit leaves the field empty with MB selected. The comparison is strict, so
        // exactly 1 GB is shown as 1024 MB, and 1.5 GB is shown as 1536 MB.
        if (planLimitBytes >= 0) {
        	long planLim;
        	if (planLimitBytes > (1024 * 1024 * 1024) && planLimitBytes % (1024 * 1024 * 1024) == 0) {
        		planLim = planLimitBytes / (1024 * 1024 * 1024);
        		mobileMbRadio.setChecked(false);
        		mobileGbRadio.setChecked(true);
        	} else {
        		planLim = planLimitBytes / (1024 * 1024);
        		mobileMbRadio.setChecked(true);
        		mobileGbRadio.setChecked(false);
        	}
			mobileLimitEdit.setText(String.valueOf(planLim));
		} else {
			mobileMbRadio.setChecked(true);
		}
		
        
		dataUsedEdit = (EditText) v.findViewById(R.id.editTextDataUsed);
        dataUsedMbRadio = (RadioButton) v.findViewById(R.id.radioDataUsedMB);
        dataUsedGbRadio = (RadioButton) v.findViewById(R.id.radioDataUsedGB);
        // Unlike the limit, any amount over 1 GB is shown in whole GB, truncated. 2.7 GB of use
        // shows as 2, which is why onClick resends only an edited value.
        if (dataUsedBytes > (1024 * 1024 * 1024)) {
            this.dataUsedAmount = dataUsedBytes / (1024 * 1024 * 1024);
    		dataUsedInMb = false;
            dataUsedMbRadio.setChecked(false);
            dataUsedGbRadio.setChecked(true);
        } else {
            this.dataUsedAmount = dataUsedBytes / (1024 * 1024);
    		dataUsedInMb = true;
            dataUsedMbRadio.setChecked(true);
            dataUsedGbRadio.setChecked(false);
        }
		dataUsedEdit.setText(String.valueOf(this.dataUsedAmount));

		return v;
	}

}
