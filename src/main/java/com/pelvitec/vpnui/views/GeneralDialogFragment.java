/*
 * Shows a non-cancelable alert with an icon, title, message and a positive and a negative button,
 * with all texts taken from the bundle that newInstance stores. Each button press is logged to
 * analytics under the host activity's simple class name and then forwarded to the host, which must
 * implement OnDialogFragmentClickListener. Attach and detach log showing and dismissing lines, and
 * the class name is captured on the first attach.
 */
package com.pelvitec.vpnui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

@SuppressWarnings("ConstantConditions")
public class GeneralDialogFragment extends BaseDialogFragment<GeneralDialogFragment.OnDialogFragmentClickListener> {

    private String mClassname;

    public static GeneralDialogFragment newInstance(
            String title, String message,
            String posBtnText, String negBtnText) {
        GeneralDialogFragment dialogFragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("posBtnText", posBtnText);
        args.putString("negBtnText", negBtnText);
        // Arguments go through setArguments so the framework can restore them when it recreates
        // the fragment; onCreateDialog reads them back by the same keys.
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setmClassname(getActivity());

        AlertDialog.Builder builder;

        // API 22 and later use the app's DialogTheme; older releases use the device default light
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        builder.setIcon(getResources().getDrawable(R.drawable.logo))
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setCancelable(false)
                .setPositiveButton(getArguments().getString("posBtnText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AnalyticsLogger.logContentView(
                                mClassname,
                                mClassname,
                                "Positive button clicked in dialog: " + getTag());

                        // Reaches the host stored by BaseDialogFragment.onAttach, after the press
                        // has been logged with the tag given at show time.
                        getActivityInstance().onPosBtnClicked(GeneralDialogFragment.this);
                    }
                })
                .setNegativeButton(getArguments().getString("negBtnText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AnalyticsLogger.logContentView(
                                mClassname,
                                mClassname,
                                "Negative button clicked in dialog: " + getTag());

                        getActivityInstance().onNegBtnClicked(GeneralDialogFragment.this);
                    }
                });
        // DialogFragment applies its own cancelable flag to the dialog, so this fragment-level
        // call, not only the builder's, keeps the dialog from being cancelled.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // Called before logging because onAttach precedes onCreateDialog, so the name would
        // otherwise still be null.
        setmClassname(activity);

        AnalyticsLogger.logContentView(
                mClassname,
                mClassname,
                "Showing dialog: " + getTag());

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        AnalyticsLogger.logContentView(
                mClassname,
                mClassname,
                "Dismissing dialog: " + getTag());
        super.onDetach();
    }

    private void setmClassname(Activity activity) {
        // Only the first call assigns, so later calls from onCreateDialog keep the attach-time
        // value.
        if (mClassname == null) {
            mClassname = activity.getClass().getSimpleName();
        }
    }

    public interface OnDialogFragmentClickListener {
        void onPosBtnClicked(GeneralDialogFragment dialogFragment);

        void onNegBtnClicked(GeneralDialogFragment dialogFragment);
    }
}
