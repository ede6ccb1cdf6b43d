/*
 * Fills AboutActivity's view fields by id from a view hierarchy and clears them again in unbind.
 * Each lookup is required, so a layout missing one of these ids fails while this object is built,
 * naming the field in the message. unbind works once; a second call throws.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent; the AsType variants below also cast the view
    // to TextView.
    target.versionInfoView = Utils.findRequiredView(source, R.id.version_info, "field 'versionInfoView'");
    target.releaseNotesView = Utils.findRequiredView(source, R.id.release_notes, "field 'releaseNotesView'");
    target.feedbackItem = Utils.findRequiredViewAsType(source, R.id.feedback_item, "field 'feedbackItem'", TextView.class);
    target.pastReleasesItem = Utils.findRequiredViewAsType(source, R.id.past_releases, "field 'pastReleasesItem'", TextView.class);
    target.privacyPolicyItem = Utils.findRequiredViewAsType(source, R.id.privacy_policy, "field 'privacyPolicyItem'", TextView.class);
    target.termsOfServiceItem = Utils.findRequiredViewAsType(source, R.id.terms_of_service, "field 'termsOfServiceItem'", TextView.class);
    target.legalInformationItem = Utils.findRequiredViewAsType(source, R.id.legal_information, "field 'legalInformationItem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the null check above.
    this.target = null;

    target.versionInfoView = null;
    target.releaseNotesView = null;
    target.feedbackItem = null;
    target.pastReleasesItem = null;
    target.privacyPolicyItem = null;
    target.termsOfServiceItem = null;
    target.legalInformationItem = null;
  }
}
