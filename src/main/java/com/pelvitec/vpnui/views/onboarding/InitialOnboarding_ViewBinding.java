/*
 * ButterKnife binding for InitialOnboarding: the constructor looks up the terms and privacy
 * TextViews in the source view and assigns them to the fragment's fields, and unbind nulls those
 * fields. Each instance can be unbound once; a second unbind throws IllegalStateException because
 * target is cleared on the first call.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class InitialOnboarding_ViewBinding implements Unbinder {
  private InitialOnboarding target;

  @UiThread
  public InitialOnboarding_ViewBinding(InitialOnboarding target, View source) {
    this.target = target;

    target.termsTextView = Utils.findRequiredViewAsType(source, R.id.terms_of_service, "field 'termsTextView'", TextView.class);
    target.privacyTextView = Utils.findRequiredViewAsType(source, R.id.privacy_policy, "field 'privacyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InitialOnboarding target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsTextView = null;
    target.privacyTextView = null;
  }
}
