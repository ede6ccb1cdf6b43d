/*
 * Wires a DNSItemViewHolder's fields to the views of an inflated item layout, then clears them
 * again. The constructor looks up each required id in source and casts the view. It stores each
 * view on the target and routes clicks on the more_info button to target.showMoreInfo(). unbind()
 * undoes this once.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvitec.adclear.R;

public class DNSItemViewHolder_ViewBinding implements Unbinder {
  private DNSItemViewHolder target;

  /**
   * Kept so that unbind() can detach the click listener from the same view the constructor
   * attached it to.
   */
  private View moreInfoView;

  @UiThread
  public DNSItemViewHolder_ViewBinding(final DNSItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.more_info, "field 'moreInfoButton' and method 'showMoreInfo'");
    target.moreInfoButton = Utils.castView(view, R.id.more_info, "field 'moreInfoButton'", ImageButton.class);
    moreInfoView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so one burst of taps does not call
    // showMoreInfo several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMoreInfo();
      }
    });
    // The title id comes from com.pelvitec.util.R and the rest from com.pelvitec.adclear.R. Each
    // lookup throws if its id is missing from source or the view has another type.
    target.title = Utils.findRequiredViewAsType(source, com.pelvitec.util.R.id.title, "field 'title'", TextView.class);
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RadioButton.class);
    target.selectionLayout = Utils.findRequiredView(source, R.id.selection_layout, "field 'selectionLayout'");
    target.dnsPrimary = Utils.findRequiredViewAsType(source, R.id.dns_primary, "field 'dnsPrimary'", TextView.class);
    target.dnsSecondary = Utils.findRequiredViewAsType(source, R.id.dns_secondary, "field 'dnsSecondary'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DNSItemViewHolder target = this.target;
    // A second unbind() call throws instead of doing nothing, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moreInfoButton = null;
    target.title = null;
    target.selected = null;
    target.selectionLayout = null;
    target.dnsPrimary = null;
    target.dnsSecondary = null;

    moreInfoView.setOnClickListener(null);
    moreInfoView = null;
  }
}
