/*
 * Binds EasyListActivity's three annotated view fields to the views with matching ids and clears
 * them again on unbind, using Butter Knife's Utils helpers. unbind drops its target reference
 * first, so calling it a second time throws IllegalStateException.
 */
package com.pelvitec.vpnui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class EasyListActivity_ViewBinding implements Unbinder {
  private EasyListActivity target;

  @UiThread
  public EasyListActivity_ViewBinding(EasyListActivity target) {
    // Looks views up under the window's decor view, so the content view must already be set, as
    // onCreate does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EasyListActivity_ViewBinding(EasyListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.txtNoList = Utils.findRequiredViewAsType(source, R.id.txtNoList, "field 'txtNoList'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EasyListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.swipeLayout = null;
    target.txtNoList = null;
  }
}
