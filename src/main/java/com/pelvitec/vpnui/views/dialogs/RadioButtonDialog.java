/*
 * Shows a single-choice list dialog whose title, choices, preselected index and cancelability are
 * kept in the fragment arguments, so they survive the fragment being recreated. The static factory
 * fills those arguments, and onCreateDialog reads them back to build the AlertDialog. Tapping a
 * row reports its index to the listener from getActivityInstance and closes the dialog at once, so
 * there is no confirm button.
 */
package com.pelvitec.vpnui.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.pelvitec.adclear.R;

import java.util.List;

public class RadioButtonDialog extends BaseDialogFragment<RadioButtonDialog.OnChoiceSelected> {
    protected static final String TITLE_KEY = "title";

    public interface OnChoiceSelected {
        public void onChoiceSelected(RadioButtonDialog dialog, int choiceKey);
    }

    public RadioButtonDialog() {
        super();
    }

    /**
     * Defaults allowCancel to true, so this dialog can be dismissed with back or with a touch
     * outside it.
     */
    public static RadioButtonDialog newInstance(String title, List<String> choices, int selected) {
        return newInstance(title, choices, selected, true);
    }

    /**
     * choices must not be null, and allowCancel must not be null because putBoolean unboxes it.
     * The list is copied into a new String array, so later changes to the list do not reach the
     * dialog.
     */
    public static RadioButtonDialog newInstance(String title, List<String> choices, int selected, Boolean allowCancel) {
        RadioButtonDialog dialog = new RadioButtonDialog();

        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putStringArray("choices", choices.toArray(new String[choices.size()]));
        bundle.putInt("selectedIndex", selected);
        bundle.putBoolean("allowCancel", allowCancel);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;

        // API 22 and up use the app's dialog theme, older versions the device default light theme.
        if (Build.VERSION.SDK_INT >= 22) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                    .setSingleChoiceItems(getArguments().getStringArray("choices"), getArguments().getInt("selectedIndex", -1), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivityInstance().onChoiceSelected(RadioButtonDialog.this, which);
                            // dismissAllowingStateLoss lets the tap close the dialog even after
                            // the activity's state has been saved.
                            dismissAllowingStateLoss();
                        }
                    }) //
                    .create();
        } else {
            dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setSingleChoiceItems(getArguments().getStringArray("choices"), getArguments().getInt("selectedIndex", -1), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivityInstance().onChoiceSelected(RadioButtonDialog.this, which);
                            dismissAllowingStateLoss();
                        }
                    }) //
                    .create();
        }

        String title = getArguments().getString(TITLE_KEY);
        // requestWindowFeature only works before the dialog is shown, which holds here because the
        // dialog has been created but not yet shown.
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }

        // One flag drives both the back button and outside touches, so a dialog built with
        // allowCancel false can only be closed by picking a choice.
        dialog.setCancelable(getArguments().getBoolean("allowCancel"));
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("allowCancel"));

        return dialog;
    }
}
