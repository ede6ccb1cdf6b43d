/*
 * Looks up thirteen views in a FeedbackActivity layout by id, stores them in the activity's
 * fields, and clears those fields again on unbind, following ButterKnife's Unbinder contract. The
 * one-argument constructor searches the activity's window decor view, so it must run after the
 * content view is set. The two-argument constructor searches whatever root it is given.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the activity. Once it is set to null, this binding is spent.
   */
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // The decor view is the top of the window hierarchy, so every id placed by setContentView can
    // be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // A required lookup throws an exception naming the field when the id is absent, so a missing
    // view fails here at bind time rather than later as a null. The typed variant also checks the
    // view's class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.updateCardView = Utils.findRequiredView(source, R.id.update_card, "field 'updateCardView'");
    target.listCardView = Utils.findRequiredView(source, R.id.list_card, "field 'listCardView'");
    target.scanStatusTextView = Utils.findRequiredViewAsType(source, R.id.scan_status, "field 'scanStatusTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", RelativeLayout.class);
    target.reportIssueButton = Utils.findRequiredViewAsType(source, R.id.report_issue_button, "field 'reportIssueButton'", Button.class);
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.vpnCardView = Utils.findRequiredView(source, R.id.vpn_card, "field 'vpnCardView'");
    target.listAdditionalCardView = Utils.findRequiredView(source, R.id.list_card_additonal, "field 'listAdditionalCardView'");
    target.easylistCardView = Utils.findRequiredView(source, R.id.easylist_card, "field 'easylistCardView'");
    target.cardContainerView = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'cardContainerView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind call fails here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be collected even if the activity object lives
    // on.
    target.toolbar = null;
    target.updateCardView = null;
    target.listCardView = null;
    target.scanStatusTextView = null;
    target.progressBar = null;
    target.loadingView = null;
    target.reportIssueButton = null;
    target.floatingActionButton = null;
    target.appBarLayout = null;
    target.vpnCardView = null;
    target.listAdditionalCardView = null;
    target.easylistCardView = null;
    target.cardContainerView = null;
  }
}
