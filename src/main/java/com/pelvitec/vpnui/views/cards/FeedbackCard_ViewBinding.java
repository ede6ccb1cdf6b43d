/*
 * ButterKnife binding for FeedbackCard: the constructor looks up each required view by id, casts
 * it and assigns it to the card's field, and unbind clears those fields again.
 */
package com.pelvitec.vpnui.views.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class FeedbackCard_ViewBinding implements Unbinder {
  private FeedbackCard target;

  /**
   * Must run on the UI thread, where the views live.
   */
  @UiThread
  public FeedbackCard_ViewBinding(FeedbackCard target, View source) {
    this.target = target;

    // A view that is missing or of another type fails here with a message naming the field.
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, com.pelvitec.util.R.id.title, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, com.pelvitec.util.R.id.icon, "field 'icon'", ImageView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentText'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackCard target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.title = null;
    target.icon = null;
    target.contentText = null;
    target.button = null;
  }
}
