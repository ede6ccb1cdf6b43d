/*
 * Shows a non-cancelable alert with an icon, title, message, checkbox and two buttons, built from
 * the argument bundle that newInstance fills. Each checkbox toggle and each button press is logged
 * to analytics under the host activity's simple class name, then forwarded to the host, which must
 * implement OnDialogFragmentClickListener. Attach and detach are logged as showing and dismissing
 * lines. The class name is captured on attach, so these log lines have it before onCreateDialog
 * runs.
 */
package com.pelvitec.vpnui.views;

import android.app.Activity;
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

@SuppressWarnings("ConstantConditions")
public class CheckBoxDialogFragment extends BaseDialogFragment<CheckBoxDialogFragment.OnDialogFragmentClickListener> {

    /**
     * Host activity's simple class name, set once by setmClassname and passed as both analytics
     * arguments.
     */
    private String mClassname;

    public static CheckBoxDialogFragment newInstance(
            String title, String message,
            String posBtnText, String negBtnText,
            Boolean checkBoxValue, String checkBoxText) {
        CheckBoxDialogFragment dialogFragment = new CheckBoxDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("posBtnText", posBtnText);
        args.putString("negBtnText", negBtnText);
        // checkBoxValue is unboxed here, so a null Boolean throws NullPointerException; an initial
        // checked state must always be given.
        args.putBoolean("checkBoxValue", checkBoxValue);
        args.putString("checkBoxText", checkBoxText);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setmClassname(getActivity());

        LayoutInflater inflater =
                (LayoutInflater) Z7Shared.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkBoxWrapLayout = inflater.inflate(R.layout.dialog_checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxWrapLayout.findViewById(com.pelvitec.util.R.id.checkbox);
        // Setting the state before the listener is attached keeps this initial value from being
        // reported to the host as a click.
        checkBox.setChecked(getArguments().getBoolean("checkBoxValue"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logContentView(
                        mClassname,
                        mClassname,
                        "Checkbox clicked in dialog: " + getTag());
                // The new state is only reported, not stored in this fragment, so a host that
                // needs it when a button is pressed must keep it itself.
                getActivityInstance().onCheckBoxClicked(CheckBoxDialogFragment.this, isChecked);
            }
        });
        checkBox.setText(getArguments().getString("checkBoxText"));
        checkBox.setTextColor(getResources().getColor(R.color.colorDarkText));
        AlertDialog.Builder builder;

        // API 22 and later use the app's DialogTheme; older releases fall back to the device
        // default light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        builder.setIcon(getResources().getDrawable(R.drawable.logo))
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setView(checkBoxWrapLayout)
                .setCancelable(false)
                .setPositiveButton(getArguments().getString("posBtnText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logContentView(
                                mClassname,
                                mClassname,
                                "Positive button clicked in dialog: " + getTag());
                        getActivityInstance().onPosBtnClicked(CheckBoxDialogFragment.this);
                    }
                })
                .setNegativeButton(getArguments().getString("negBtnText"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logContentView(
                                mClassname,
                                mClassname,
                                "Negative button clicked in dialog: " + getTag());
                        getActivityInstance().onNegBtnClicked(CheckBoxDialogFragment.this);
                    }
                });
        AlertDialog dialog = builder.create();
        // Together with the fragment-level setCancelable below, this leaves the buttons as the
        // only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // DialogFragment applies its own cancelable flag to the dialog, so without this call its
        // default of true would override the builder's setCancelable(false).
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // Set before logging because onAttach runs ahead of onCreateDialog, so the name would
        // otherwise still be null here.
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
        // Only the first call assigns, so the attach-time name is kept when onCreateDialog calls
        // again.
        if (mClassname == null) {
            mClassname = activity.getClass().getSimpleName();
        }
    }

    /**
     * Callbacks the host activity implements; each passes this fragment, so a host showing several
     * dialogs can tell them apart, for example by getTag.
     */
    public interface OnDialogFragmentClickListener {
        void onCheckBoxClicked(CheckBoxDialogFragment dialogFragment, boolean isChecked);

        void onPosBtnClicked(CheckBoxDialogFragment dialogFragment);

        void onNegBtnClicked(CheckBoxDialogFragment dialogFragment);
    }
}
