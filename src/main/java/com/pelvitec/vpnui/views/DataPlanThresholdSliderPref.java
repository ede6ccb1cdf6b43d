/*
 * Dialog preference with two sliders for the high and low usage limits, both snapped to steps of
 * 10, with the low limit never allowed above the high one. The dialog view is built in code. Each
 * slider starts from the persisted value or, when the engine is connected, from the engine's
 * current threshold. The positive button is rewired to onClick. For each slider that differs from
 * the engine, onClick stores a matching drawable resource id under vpn_prefs and pushes the new
 * percentage to AppService, then closes the dialog.
 */
package com.pelvitec.vpnui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;

public class DataPlanThresholdSliderPref extends DialogPreference implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private SeekBar upperSeekBar;
	private SeekBar lowerSeekBar;
	private TextView upperText;
	private TextView lowerText;
	/**
	 * Scratch value used while building the dialog; it is loaded once for each slider.
	 */
	private int currentValue = 0;
	/**
	 * Slider values are rounded down to multiples of this.
	 */
	private int stepSize = 10;
	private Context context;
	private String unitSuffix;
	private int defaultValue;
	private int maxValue;

	public DataPlanThresholdSliderPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		String title;
		int messageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
		if (messageId == 0) {
			title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		} else {
			title = this.context.getString(messageId);
		}

		// android:text supplies the unit suffix shown after each value, as a string resource or a
		// literal; it stays null when absent.
		messageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
		if (messageId == 0) {
			unitSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		} else {
			unitSuffix = this.context.getString(messageId);
		}
		// max defaults to 100 and sets the range of both sliders.
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);

		// Replacing the button's own listener skips the dialog's automatic dismiss, so onClick
		// decides when the dialog closes.
		Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
	      	// Fallbacks kept when a slider value has no case in the switches below.
	      	int newUpperThreshold = R.drawable.upper_80;
	      	int newLowerThreshold = R.drawable.lower_50;
			
			// When the engine is not connected nothing is stored or sent; the dialog just closes.
			if (AppService.getInstance().isEngineConnected()) {
				// Only a changed slider is written, so an untouched limit keeps its stored
				// drawable.
				if (AppService.getInstance().getUpperThreshold()  != this.upperSeekBar.getProgress()) {

			      	switch(this.upperSeekBar.getProgress()) {
			      	case 0:
		      			newUpperThreshold = R.drawable.upper_0;
			      		break;
			      	case 10:
		      			newUpperThreshold = R.drawable.upper_10;
			      		break;
			      	case 20:
		      			newUpperThreshold = R.drawable.upper_20;
			      		break;
			      	case 30:
		      			newUpperThreshold = R.drawable.upper_30;
			      		break;
			      	case 40:
		      			newUpperThreshold = R.drawable.upper_40;
			      		break;
			      	case 50:
		      			newUpperThreshold = R.drawable.upper_50;
			      		break;
			      	case 60:
		      			newUpperThreshold = R.drawable.upper_60;
			      		break;
			      	case 70:
		      			newUpperThreshold = R.drawable.upper_70;
			      		break;
			      	case 90:
		      			newUpperThreshold = R.drawable.upper_90;
			      		break;
			      	case 100:
		      			newUpperThreshold = R.drawable.upper_100;
			      		break;
			      	default:
			      		break;
			      	}
			      	
					// Stores the drawable resource id, not the percentage; commit writes
					// synchronously.
					context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().putInt("upper_threshold", newUpperThreshold).commit();
					// The engine receives the raw slider value, for example 70.
					AppService.getInstance().setUpperThreshold(this.upperSeekBar.getProgress());
				}
				if (AppService.getInstance().getLowerThreshold()  != this.lowerSeekBar.getProgress()) {

			      	switch(this.lowerSeekBar.getProgress()) {
			      	case 0:
		      			newLowerThreshold = R.drawable.lower_0;
			      		break;
			      	case 10:
		      			newLowerThreshold = R.drawable.lower_10;
			      		break;
			      	case 20:
		      			newLowerThreshold = R.drawable.lower_20;
			      		break;
			      	case 30:
		      			newLowerThreshold = R.drawable.lower_30;
			      		break;
			      	case 40:
		      			newLowerThreshold = R.drawable.lower_40;
			      		break;
			      	case 60:
		      			newLowerThreshold = R.drawable.lower_60;
			      		break;
			      	case 70:
		      			newLowerThreshold = R.drawable.lower_70;
			      		break;
			      	case 80:
		      			newLowerThreshold = R.drawable.lower_80;
			      		break;
			      	case 90:
		      			newLowerThreshold = R.drawable.lower_90;
			      		break;
			      	case 100:
		      			newLowerThreshold = R.drawable.lower_100;
			      		break;
			      	default:
			      		break;
			      	}
			      	
					context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE).edit().putInt("lower_threshold", newLowerThreshold).commit();
					AppService.getInstance().setLowerThreshold(this.lowerSeekBar.getProgress());
				}
			}
		} catch (Exception e1) {
			// Nothing...
		}

		((AlertDialog) getDialog()).dismiss();
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		// Built in code: label, slider, label, slider, stacked vertically.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		// Upper threshold setup
		upperText = new TextView(context);
		upperText.setGravity(Gravity.CENTER_HORIZONTAL);
		upperText.setTextSize(20);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(upperText, params);

		upperSeekBar = new SeekBar(context);
		upperSeekBar.setOnSeekBarChangeListener(this);
	    layout.addView(upperSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	    // The persisted value is used only when the engine cannot be read; a connected engine
	    // overrides it.
	    if (shouldPersist())
			currentValue = getPersistedInt(defaultValue);
	    
		try {
			if (AppService.getInstance().isEngineConnected()) {
				currentValue = AppService.getInstance().getUpperThreshold();
			}
		} catch (Exception e) {
			// Do nothing
		}

	    // setMax comes before setProgress so a start value above the previous maximum is not
	    // clamped.
	    upperSeekBar.setMax(maxValue);
		upperSeekBar.setProgress(currentValue);
		// Called by hand with fromTouch false to snap the start value to a step and fill in the
		// label.
		onProgressChanged(upperSeekBar, upperSeekBar.getProgress(), false);
		// Keyboard steps match stepSize.
		upperSeekBar.setKeyProgressIncrement(10);

		
		// Lower threshold setup
		lowerText = new TextView(context);
		lowerText.setGravity(Gravity.CENTER_HORIZONTAL);
		lowerText.setTextSize(20);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(lowerText, params);

		lowerSeekBar = new SeekBar(context);
		lowerSeekBar.setOnSeekBarChangeListener(this);
	    layout.addView(lowerSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	    // The lower slider starts from the same persisted key as the upper one.
	    if (shouldPersist())
			currentValue = getPersistedInt(defaultValue);
	    
		try {
			if (AppService.getInstance().isEngineConnected()) {
				currentValue = AppService.getInstance().getLowerThreshold();
			}
		} catch (Exception e) {
			// Do nothing
		}

		lowerSeekBar.setMax(maxValue);
		lowerSeekBar.setProgress(currentValue);
		// Snapping here also raises the upper slider if the low value starts above it.
		onProgressChanged(lowerSeekBar, lowerSeekBar.getProgress(), false);
		lowerSeekBar.setKeyProgressIncrement(10);
		
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) 
	{
		String t = String.valueOf(value);

		// Round value down to a multiple of the step size
		int remValue = value / stepSize;
		remValue = stepSize * remValue;
		value = remValue;
		// Writing back 40 fires this listener again with 40, and that second pass changes nothing.
		seek.setProgress(value);
		
		String dialogMessage;
		// Update label with current (aligned) value
	    if (unitSuffix == null) {
	        dialogMessage = String.valueOf(value);
	    } else {
	        dialogMessage = String.valueOf(value).concat(unitSuffix);
	    }

		// Example: with low at 70, dragging high to 55 snaps it to 50, and the low slider is
		// pulled down to 50 as well.
		if (seek == upperSeekBar) {
			upperText.setText("High Limit: " + dialogMessage);
			// lowerSeekBar is still null while the upper slider is first set up.
			if (lowerSeekBar != null) {
				if (value < lowerSeekBar.getProgress()) {
					lowerSeekBar.setProgress(value);
					lowerText.setText("Low Limit: " + dialogMessage);
				}
			}
		} else {
			lowerText.setText("Low Limit: " + dialogMessage);
			if (upperSeekBar != null) {
				// Symmetric rule: raising the low limit past the high one lifts the high one with
				// it.
				if (value > upperSeekBar.getProgress()) {
					upperSeekBar.setProgress(value);
					upperText.setText("High Limit: " + dialogMessage);
				}
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}


}
