/*
 * Image toggle that holds a State and shows a checked, unchecked or grayed-out drawable for
 * Enabled, Disabled and Ask. It grays its whole image while disabled. cycleState moves to the next
 * State, also on D-pad centre release. It then calls the listener given to
 * setOnStateClickListener, which ThreeStateCheckBox uses to hear of changes.
 */
package com.pelvitec.vpnui.profilingNprivacy.threestates;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;

public class ThreeStateButton extends ImageView {

  private State state = State.Enabled;
  private boolean askEnabled = true;
  private OnClickListener clickListener = null;
  private boolean interactive;

    private ColorMatrixColorFilter grayFilter;
	public ThreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes the image grayscale; the filter is built once here and reused by
        // setEnabled.
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
    
      // In the layout editor the constructor skips the initial state and the click listener.
      if (!isInEditMode()) {
        interactive = true;
        setState(State.Disabled);
        setOnClickListener(new ButtonClickListener(this));
      }
	}

    // Advances to the next state, skipping Ask when it is not allowed
    final void cycleState() {
      // Wraps past the last constant back to the first, so the State declaration order sets the
      // cycle. With askEnabled false, landing on Ask moves one step further. Example with three
      // constants: from index 2, (2 + 1) % 3 = 0.
      int newIndex = (state.ordinal() + 1) % State.values().length;
      if (!askEnabled && newIndex == State.Ask.ordinal()) {
        newIndex = (newIndex + 1) % State.values().length;
      }
      setState(State.values()[newIndex]);

      if (clickListener != null) {
        clickListener.onClick(this);
      }
    }

    public final State getState() {
      return state;
    }

    public final void setOnStateClickListener(OnClickListener listener) {
      clickListener = listener;
    }

    /**
     * A state other than the three handled keeps the previous drawable.
     */
    public final void setState(State state) {
      this.state = state;
      if (state == State.Enabled) {
        setImageResource(R.drawable.profiling_checked);
      } else if (state == State.Disabled) {
        setImageResource(R.drawable.profiling_unchecked);
      } else if (state == State.Ask) {
        setImageResource(R.drawable.profiling_grayed_out);
      }
      invalidate();
    }

    public final void setInteractive(boolean i){
      interactive = i;
    }

    /**
     * Reports pressed exactly when Enabled, so anything that checks isPressed sees the state
     * rather than touch.
     */
    @Override
    public boolean isPressed(){
    	return state == State.Enabled;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent){
      if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
        // Action 1 is KeyEvent.ACTION_UP. Returning false leaves the key event unconsumed.
        if (keyEvent.getAction()==1){
          cycleState();
          setPressed(false);
        }
      }
      return false;
    }
    
	@Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (isEnabled()) {
            this.setColorFilter(null);
        } else {
            this.setColorFilter(grayFilter);
        }
    }
}
