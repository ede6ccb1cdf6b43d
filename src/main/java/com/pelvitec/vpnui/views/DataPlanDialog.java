package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.vpnui.util.VpnUtils;

/**
 * The data tab's first question: the bill start day, the plan's limit and the data used so far.
 * OK stores them in the engine's data control, marks the plan set and tells the tab
 * (com.pelvitec.asimov.DATESET).
 */
class DataPlanDialog {
    private static final long MB = 1024 * 1024;
    private final Context context;

    DataPlanDialog(Context context) {
        this.context = context;
    }

    AlertDialog build() {
        View v = LayoutInflater.from(context).inflate(R.layout.pref_set_data_plan, null);
        final NumberPicker startDate = (NumberPicker) v.findViewById(R.id.editTextBillStartDate);
        startDate.setMinValue(1);
        startDate.setMaxValue(31 - 2);
        startDate.setValue(AppService.getInstance().getBillStartDate());
        final EditText limit = (EditText) v.findViewById(R.id.editTextMobileDataLimit);
        final RadioButton limitGb = (RadioButton) v.findViewById(R.id.radioMobileDataLimitGB);
        final EditText used = (EditText) v.findViewById(R.id.editTextDataUsed);
        final RadioButton usedGb = (RadioButton) v.findViewById(R.id.radioDataUsedGB);
        ((RadioButton) v.findViewById(R.id.radioMobileDataLimitMB)).setChecked(true);
        ((RadioButton) v.findViewById(R.id.radioDataUsedMB)).setChecked(true);

        return new AlertDialog.Builder(context).setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            long plan = Long.parseLong(limit.getText().toString()) * (limitGb.isChecked() ? 1024 * MB : MB);
                            String usedText = used.getText().toString();
                            AppService.getInstance().setBillStartDate(startDate.getValue());
                            AppService.getInstance().setPlanLimit(plan);
                            if (!usedText.isEmpty()) {
                                AppService.getInstance().setDataUsed(Long.parseLong(usedText) * (usedGb.isChecked() ? 1024 * MB : MB));
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "Please enter mobile data limit", Toast.LENGTH_LONG).show();
                            return;
                        }
                        VpnUtils.setDataPlanConfigured(context);
                        context.sendBroadcast(new Intent("com.pelvitec.asimov.DATESET"));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
