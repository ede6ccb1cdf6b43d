/*
 * Shows the dialog_reboot layout with Yes and No buttons, and reports the choice to the host
 * activity when it implements RebootDialogListener. The layout's checkbox writes the VPN reactive
 * prompt preference as soon as it is clicked, independent of which button is pressed afterwards.
 * If the host does not implement the listener, both buttons only close the dialog.
 */
package com.pelvitec.vpnui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.Z7Prefs;

public class RebootDialogFragment extends DialogFragment {

    private Context mContext;
    private static FragmentManager fragmentManager;
    private static Logger mLogger = Logger.getLogger(RebootDialogFragment.class);

    public RebootDialogListener mListener = null;

    /**
     * Only constructs the fragment; the caller still has to show it through a FragmentManager.
     */
    public static RebootDialogFragment showDialog() {
        return new RebootDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        fragmentManager = getFragmentManager();
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_reboot, null);
        final CheckBox newCheck = (CheckBox) viewDialog.findViewById(R.id.choice_switch);
        // The checkbox is inverted: checked means the prompt is disabled, so it starts checked
        // when the stored preference is false.
        newCheck.setChecked(!Z7Prefs.isVPNReactivePromptEnabled(mContext));
        newCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the opposite of the checked state, keeping the same inversion as the
                // initial value; checking the box stores false.
                if (newCheck.isChecked()) {
                    Z7Prefs.setVPNReactivePromptEnabled(Z7Shared.context, false);
                } else {
                    Z7Prefs.setVPNReactivePromptEnabled(Z7Shared.context, true);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(viewDialog);
        builder.setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNegativeRebootButtonClicked();
                }
            }
        });
        builder.setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onPositiveRebootButtonClicked();
                }
            }
        });

        return builder.create();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is optional: a host that does not implement RebootDialogListener leaves
            // mListener null, and the button handlers then skip the callback.
            mListener = (RebootDialogListener) activity;
        } catch (ClassCastException ex) {
            // Activity not a good candidate to interact with the Fragment.
        }
    }

    public interface RebootDialogListener {
        void onPositiveRebootButtonClicked();
        void onNegativeRebootButtonClicked();
    }
}
