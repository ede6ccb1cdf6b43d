/*
 * Shows a message dialog with the logo icon and a single confirm button; the message and button
 * text come from the arguments set by newInstance. A tap on the button logs an analytics event and
 * calls onConfirmClick on the listener from getActivityInstance. The window is created with
 * FLAG_NOT_FOCUSABLE. showImmersiveAllowingStateLoss commits the fragment right away, copies the
 * activity's system UI visibility onto the dialog, and then clears that flag.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

public class SimpleDialogFragment extends BaseDialogFragment<SimpleDialogFragment.OnDialogFragmentClickListener> {

    public interface OnDialogFragmentClickListener {
        public void onConfirmClick(SimpleDialogFragment dialog);
    }

    public SimpleDialogFragment() {
        super();
    }

    public static SimpleDialogFragment newInstance(String message, String confButtonText) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("confButtonText", confButtonText);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog;

        // API 22 and up use the app's dialog theme, older versions the device default light theme.
        if (Build.VERSION.SDK_INT >= 22) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        } else {
            dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        dialog.setIcon(ContextCompat.getDrawable(getActivity(), com.pelvitec.asimov.R.drawable.logo))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getArguments().getString("confButtonText"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The tag the dialog was shown with becomes part of the logged
                                // label, which tells apart dialogs shown under different tags.
                                // showImmersiveAllowingStateLoss shows it with a null tag.
                                AnalyticsLogger.logContentSelected(mClassname, "pos_btn_click_dialog: " + getTag());
                                getActivityInstance().onConfirmClick(SimpleDialogFragment.this);
                            }
                        }
                );

        // Because the fragment is non-cancelable, back presses and outside touches are ignored, so
        // the positive button is the only way out. Retaining the instance keeps this fragment
        // object across configuration changes.
        setCancelable(false);
        setRetainInstance(true);

        final AlertDialog alert = dialog.create();
        /*
         * The dialog window starts out not focusable; showImmersiveAllowingStateLoss
         * clears the flag again once the system UI state has been copied.
         */
        try {
            // If getWindow returns null, the flag is skipped and the stack trace is printed
            // instead.
            alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return alert;
    }

    public void showImmersiveAllowingStateLoss(Activity activity) {
        // The null tag means this dialog cannot later be looked up by tag.
        showAllowingStateLoss(activity.getFragmentManager(), null);
        /* this forces immediate dialog commit */
        getFragmentManager().executePendingTransactions();
        /* transfer current status bar state to dialog */
        try {
            // Copying the activity's flags makes the dialog hide or show the status and navigation
            // bars just as the activity currently does.
            getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
