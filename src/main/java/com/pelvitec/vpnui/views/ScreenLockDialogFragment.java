package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelvitec.adclear.china.R;

/**
 * Asks the user, before the certificate is installed on a device with no screen lock, whether to
 * set the lock up themselves or have the app set it; the answer goes to the hosting activity, a
 * {@link ScreenLockChoiceListener}.
 */
public class ScreenLockDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ScreenLockChoiceListener listener = (ScreenLockChoiceListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_setup_screen_lock)
                .setMessage(R.string.dialog_msg_setup_screen_lock)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.keepScreenLock();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.resetScreenLock();
                    }
                })
                .create();
    }
}
