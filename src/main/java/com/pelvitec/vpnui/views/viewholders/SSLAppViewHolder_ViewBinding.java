/*
 * Fills SSLAppViewHolder's icon, name and package fields from source, and resets them to null on
 * unbind. All three ids come from com.pelvitec.adclear.R. Each lookup throws if its view is absent
 * or not of the cast type.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class SSLAppViewHolder_ViewBinding implements Unbinder {
  private SSLAppViewHolder target;

  @UiThread
  public SSLAppViewHolder_ViewBinding(SSLAppViewHolder target, View source) {
    this.target = target;

    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.packageName = Utils.findRequiredViewAsType(source, R.id.package_name, "field 'packageName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SSLAppViewHolder target = this.target;
    // A second unbind() throws, as the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appName = null;
    target.packageName = null;
  }
}
