/*
 * Composite row that inflates a ThreeStateButton beside a text label and keeps the label in step
 * with the button's State. It sends clicks on the row and the label to one listener. For Profiling
 * and Privacy the label shows the blocked, allowed or ask string; other types show the State's
 * name. Listeners passed to setOnClickListener and setStateChangeListener are stored in fields,
 * not attached to any view.
 */
package com.pelvitec.vpnui.profilingNprivacy.threestates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;

public class ThreeStateCheckBox extends LinearLayout {
  private TYPE type;
    View.OnClickListener onClickListener;
    View.OnClickListener stateChangeListener;

    ThreeStateButton box;
    TextView label;
    private boolean interactive;
  
  public ThreeStateCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(LinearLayout.HORIZONTAL);
    interactive = false;
  }
  
  private void setLabelText(CharSequence text) {
    label.setText(text);
  }

  public final State getState() {
    return box.getState();
  }

  public final void setStateChangeListener(OnClickListener listener) {
	  stateChangeListener = listener;
  }
  
  /**
   * The label depends on type at the moment of the call, so call setType before setState; the
   * first call in onFinishInflate runs with whatever type is set then.
   */
  public final void setState(State state) {
    box.setState(state);
    
    if (type == TYPE.Profiling || type == TYPE.Privacy) {
        if (state == State.Disabled)   
        	setLabelText(getContext().getString(R.string.state_blocked));
        else if (state == State.Enabled)
        	setLabelText(getContext().getString(R.string.state_allowed));
        else 
        	setLabelText(getContext().getString(R.string.state_ask));
    }else{
    	setLabelText(state.toString());
    }
  }
  
  public final void setType(TYPE type) {
	this.type = type;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Children are inflated into this layout here, so box and label stay null until inflation
    // finishes; getState, setState and setEnabled depend on them.
    LayoutInflater.from(getContext()).inflate(R.layout.profiling_three_state_checkbox, this);
    if (!isInEditMode()) {
      box = (ThreeStateButton) findViewById(R.id.box);
      label = (TextView) findViewById(R.id.label);
      setState(State.Disabled);
      OnClickListener cl = new CheckBoxClickListener(this);
      // super is needed because this class's own setOnClickListener only stores the listener.
      super.setOnClickListener(cl);
      label.setOnClickListener(cl);
      box.setOnStateClickListener(new ButtonStateListener(this));
      // interactive is set false in the constructor and nothing here changes it, so the button
      // receives false.
      box.setInteractive(interactive);
    }
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    box.setEnabled(enabled);
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    onClickListener = l;
  }
}
