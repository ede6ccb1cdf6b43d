package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class AppSelection_ViewBinding implements Unbinder {
  private AppSelection target;

  @UiThread
  public AppSelection_ViewBinding(AppSelection target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppSelection_ViewBinding(AppSelection target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    target.emptyListTextView = Utils.findRequiredViewAsType(source, R.id.empty_list_message, "field 'emptyListTextView'", TextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSelection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
    target.emptyListTextView = null;
    target.spinner = null;
    target.progressBar = null;
  }
}
