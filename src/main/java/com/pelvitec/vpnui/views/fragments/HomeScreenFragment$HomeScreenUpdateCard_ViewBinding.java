/*
 * Fills the update card's title, description, button and progress bar fields from its layout and
 * clears them again in unbind. The constructor and unbind work as a pair on one target. After
 * unbind has run, a second call fails with IllegalStateException instead of clearing a card that
 * is no longer held.
 */
package com.pelvitec.vpnui.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.util.R;

public class HomeScreenFragment$HomeScreenUpdateCard_ViewBinding implements Unbinder {
  private HomeScreenFragment.HomeScreenUpdateCard target;

  @UiThread
  public HomeScreenFragment$HomeScreenUpdateCard_ViewBinding(HomeScreenFragment.HomeScreenUpdateCard target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.description, "field 'description'", TextView.class);
    // The view under R.id.button is cast to ImageButton here, while the feature and warning
    // bindings expect a Button under that id, so this card needs a layout of its own.
    target.button = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.button, "field 'button'", ImageButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.pelvitec.adclear.R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeScreenFragment.HomeScreenUpdateCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.button = null;
    target.progressBar = null;
  }
}
