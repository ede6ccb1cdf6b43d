/*
 * Fills and clears the manifestText field of a ManifestViewerActivity for ButterKnife. The
 * one-argument constructor searches the activity's decor view. unbind nulls both the field and the
 * stored activity, so it can run only once per binding.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class ManifestViewerActivity_ViewBinding implements Unbinder {
  private ManifestViewerActivity activity;

  @UiThread
  public ManifestViewerActivity_ViewBinding(ManifestViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManifestViewerActivity_ViewBinding(ManifestViewerActivity target, View source) {
    this.activity = target;

    // ButterKnife throws when the id is absent or the view is not a TextView; the string names the
    // field in that error.
    target.manifestText = Utils.findRequiredViewAsType(source, R.id.manifest_text, "field 'manifestText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManifestViewerActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference here is what makes a second unbind hit the exception above.
    this.activity = null;

    target.manifestText = null;
  }
}
