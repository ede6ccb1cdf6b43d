/*
 * Binds BatteryReporting's five view fields by looking each id up in a root view, which defaults
 * to the activity window's decor view, and nulls them again on unbind. findRequiredViewAsType
 * fails when a view is missing or of the wrong type, naming the field in its message. icon and
 * title use the util library's R, while the other three use the app's R.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class BatteryReporting_ViewBinding implements Unbinder {
  private BatteryReporting target;

  @UiThread
  public BatteryReporting_ViewBinding(BatteryReporting target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BatteryReporting_ViewBinding(BatteryReporting target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.descriton = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'descriton'", TextView.class);
    target.hint = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.hint, "field 'hint'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatteryReporting target = this.target;
    // Nulling target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.descriton = null;
    target.hint = null;
    target.button = null;
  }
}
