/*
 * Assigns the five view fields of an HSUpdateViewHolder from source when constructed, and sets
 * them back to null in unbind(). ButterKnife.bind finds this class from the holder's class name
 * plus _ViewBinding.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

/**
 * Binds icon, title, description, button and container. Ids come from both com.pelvitec.util.R and
 * com.pelvitec.adclear.R, and all must exist in source.
 */
public class HSUpdateViewHolder_ViewBinding implements Unbinder {
  private HSUpdateViewHolder target;

  @UiThread
  public HSUpdateViewHolder_ViewBinding(HSUpdateViewHolder target, View source) {
    this.target = target;

    // Lookups run in the order icon, title, description, button, container. The first missing or
    // mistyped view throws and leaves the later fields unset.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.button, "field 'button'", Button.class);
    target.container = Utils.findRequiredView(source, com.pelvitec.adclear.R.id.update_info_container, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HSUpdateViewHolder target = this.target;
    // Unbinding twice throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.description = null;
    target.button = null;
    target.container = null;
  }
}
