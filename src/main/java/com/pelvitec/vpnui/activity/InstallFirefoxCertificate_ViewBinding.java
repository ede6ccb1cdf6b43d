/*
 * Binds the five views of InstallFirefoxCertificate by looking each up under the window's decor
 * view or a given root. Every lookup requires the view to exist and have the stated type. unbind
 * sets all five fields to null and may be called only once.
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

/**
 * The ids come from two resource classes: title and image from com.pelvitec.util.R, and the other
 * three from com.pelvitec.adclear.R.
 */
public class InstallFirefoxCertificate_ViewBinding implements Unbinder {
  private InstallFirefoxCertificate target;

  @UiThread
  public InstallFirefoxCertificate_ViewBinding(InstallFirefoxCertificate target) {
    // The decor view is the root of the lookups, so this constructor must run after setContentView
    // has installed the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstallFirefoxCertificate_ViewBinding(InstallFirefoxCertificate target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
    target.descriptionSecondary = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description_secondary, "field 'descriptionSecondary'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.button = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.learn_more_btn, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstallFirefoxCertificate target = this.target;
    // The target reference is cleared before the fields, so a repeated unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.descriptionSecondary = null;
    target.imageView = null;
    target.button = null;
  }
}
