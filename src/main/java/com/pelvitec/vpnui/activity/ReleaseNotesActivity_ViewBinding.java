/*
 * Butter Knife view binding for ReleaseNotesActivity. It fills the activity's version and
 * releaseNotes fields from the view tree and clears them again on unbind.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class ReleaseNotesActivity_ViewBinding implements Unbinder {
  private ReleaseNotesActivity target;

  @UiThread
  public ReleaseNotesActivity_ViewBinding(ReleaseNotesActivity target) {
    // With no source view given, lookups run against the window's decor view, which contains the
    // activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReleaseNotesActivity_ViewBinding(ReleaseNotesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message if the id is absent
    // or has another type.
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.releaseNotes = Utils.findRequiredViewAsType(source, R.id.release_notes, "field 'releaseNotes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseNotesActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;
    target.releaseNotes = null;
  }
}
