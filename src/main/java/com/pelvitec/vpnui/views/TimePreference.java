/*
 * Edits a time of day for one of two bounds, a start time and an end time, each stored as separate
 * hour and minute ints in the default shared preferences. The constructor resolves the
 * preference's android:key, loads the stored time into an epoch-based calendar and sets the
 * summary from it. When the dialog opens, onCreateDialogView builds a TimePicker and
 * onBindDialogView fills it from that calendar. On confirm, onDialogClosed checks the picked time
 * against the other stored bound; it either shows an error and keeps the old value, or saves the
 * new hour and minute and refreshes the summary.
 */
package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.pelvitec.adclear.china.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A {@link android.preference.Preference Preference} that displays a time selection dialog.
 */
public class TimePreference extends DialogPreference {

    /**
     * Kept for resource string lookups and as the owner of the error dialog.
     */
    private Context context;
    /**
     * The default for a missing start time is 0:00 and for a missing end time is 23:59; the same
     * defaults are used in onDialogClosed and onSetInitialValue.
     */
    private final String startHourKey = "oc_start_hour_key";
    private final String startMinKey = "oc_start_min_key";
    private final String endHourKey = "oc_end_hour_key";
    private final String endMinKey = "oc_end_min_key";

    /**
     * The currently selected time.
     */
    private Calendar calendar;
    private SharedPreferences preferences;
    /**
     * Compared with the oc_start_time string resource; in onSetInitialValue and when saving, any
     * other key is treated as the end time.
     */
    private String key; // oc_start_time || oc_end_time

    /**
     * The TimePicker widget shown in the dialog.
     */
    private TimePicker timePicker = null;

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    private TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
        calendar = createEpochCalendar();

        // A key given as a resource reference yields a nonzero id and is resolved to its string,
        // while a literal key yields 0 and its raw text is used. The key attribute must be
        // present, since later code calls key.equals.
        int keyResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "key", 0);
        if (keyResId == 0) {
            key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
        } else {
            key = context.getString(keyResId);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Called directly with restoreValue true, so the stored time is loaded as soon as the
        // preference is built.
        onSetInitialValue(true, null);
    }

    /**
     * Every calendar starts from the same epoch instant and then has only its hour and minute set,
     * so two such calendars compare by time of day alone.
     */
    private static GregorianCalendar createEpochCalendar() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(0);
        return calendar;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message);
        builder.setTitle(R.string.error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only dismisses the dialog; nothing is stored.
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public CharSequence getSummary() {
        // Uses the device's time format, for example 23:59 or 11:59 PM.
        return calendar == null ? null : DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
    }

    /*
     * (non-Javadoc)
     * @see android.preference.DialogPreference#onBindDialogView(android.view.View)
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The picker was created in onCreateDialogView before this bind step runs.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /*
     * (non-Javadoc)
     * @see android.preference.DialogPreference#onCreateDialogView()
     */
    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());

        return (timePicker);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.preference.DialogPreference#onDialogClosed(boolean)
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            boolean posResultOk = true;
            // Example: picking 23:30 as the start while the stored end is 22:00 makes newTime
            // after endTime, so the change is rejected. Equal start and end times pass, because
            // after and before are strict.
            Calendar newTime = createEpochCalendar();
            newTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            newTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            if (key.equals(context.getString(R.string.oc_start_time))) {
                Calendar endTime = createEpochCalendar();
                endTime.set(Calendar.HOUR_OF_DAY, preferences.getInt(endHourKey, 23));
                endTime.set(Calendar.MINUTE, preferences.getInt(endMinKey, 59));
                if (newTime.after(endTime)) {
                    showErrorDialog(getContext().getString(R.string.start_time_must_be_before_end_time_changes_not_saved_));
                    posResultOk = false;
                }
            }
            if (key.equals(context.getString(R.string.oc_end_time))) {
                Calendar startTime = createEpochCalendar();
                startTime.set(Calendar.HOUR_OF_DAY, preferences.getInt(startHourKey, 0));
                startTime.set(Calendar.MINUTE, preferences.getInt(startMinKey, 0));
                if (newTime.before(startTime)) {
                    showErrorDialog(getContext().getString(R.string.end_time_must_be_after_start_time_changes_not_saved_));
                    posResultOk = false;
                }
            }

            // The calendar changes only after both checks pass, so a rejected time leaves the old
            // value and summary in place.
            if (posResultOk) {
                int hour = timePicker.getCurrentHour();
                int min = timePicker.getCurrentMinute();

                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                if (key.equals(context.getString(R.string.oc_start_time))) {
                    // The hour and minute are written by two separate apply calls rather than one
                    // edit.
                    preferences.edit().putInt(startHourKey, hour).apply();
                    preferences.edit().putInt(startMinKey, min).apply();
                } else {
                    preferences.edit().putInt(endHourKey, hour).apply();
                    preferences.edit().putInt(endMinKey, min).apply();
                }
                setSummary(getSummary());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.preference.Preference#onGetDefaultValue(android.content.res.TypedArray, int)
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        // The default value is read as a string, but onSetInitialValue never uses defaultValue.
        return (a.getString(index));
    }

    /*
     * (non-Javadoc)
     * @see
     * android.preference.Preference#onSetInitialValue(boolean,
     * java.lang.Object)
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        // With stored values, missing entries fall back to 0:00 for the start time and 23:59 for
        // the end time; otherwise those fixed times are used directly.
        if (restoreValue) {
            if (key.equals(context.getString(R.string.oc_start_time))) {
                calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt(startHourKey, 0));
                calendar.set(Calendar.MINUTE, preferences.getInt(startMinKey, 0));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt(endHourKey, 23));
                calendar.set(Calendar.MINUTE, preferences.getInt(endMinKey, 59));
            }
        } else {
            if (key.equals(context.getString(R.string.oc_start_time))) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
            }
        }
        // Refreshes the summary text from the calendar just set.
        setSummary(getSummary());

    }
}
