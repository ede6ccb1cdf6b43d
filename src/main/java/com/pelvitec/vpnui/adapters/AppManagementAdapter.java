/*
 * Shows a list of app management rows, handing each model and the shared status flag to
 * AppManageViewHolder. Callers replace a row with changeItem, which edits the list in place and
 * redraws just that position. Glide loads each icon by package name, and the load is cleared when
 * a holder is recycled. Rows fade in the first time their position is reached.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.AppManageViewModel;
import com.pelvitec.vpnui.views.viewholders.AppManageViewHolder;

import java.util.List;

public class AppManagementAdapter extends RecyclerView.Adapter<AppManageViewHolder> {

  private static final    Logger               logger = Logger.getLogger(AppManagementAdapter.class);
  private List<AppManageViewModel> apps;
  private int                      lastAnimatedPosition = -1;
  /**
   * Fixed at construction and passed unchanged to every bindData call.
   */
  private boolean                  hasStatusUpdate = false;

  public AppManagementAdapter(List<AppManageViewModel> apps, boolean status) {
    this.apps = apps;
    hasStatusUpdate = status;
  }

  @Override public AppManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View rootView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.app_managment_list_item, parent, false);
    return new AppManageViewHolder(rootView);
  }

  @Override public void onBindViewHolder(AppManageViewHolder holder, int position) {
    final AppManageViewModel data = getItem(position);
    holder.bindData(data,hasStatusUpdate);
    Glide.with(holder.itemView.getContext()).load(data.getPackageName()).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(holder.appIcon);
    animateItem(holder.itemView,position);
  }

  public void changeItem(AppManageViewModel model, int position) {
    logger.finetrace("changeItem: "+model+", adapterPosition: "+position);
    // Replaces the element in the shared list, so callers of getAppsList see the change;
    // notifyItemChanged then rebinds only that row.
    apps.set(position, model);
    notifyItemChanged(position);
  }

  private void animateItem(View v, int position) {
    if (position > lastAnimatedPosition) {
      Animation animFadeIn = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
      v.startAnimation(animFadeIn);
      lastAnimatedPosition = position;
    }
  }

  @Override public void onViewDetachedFromWindow(AppManageViewHolder holder) {
      holder.clearAnimation();
  }
  
  @Override public long getItemId(int position) {
    return position;
  }

  @Override public int getItemCount() {
    return this.apps.size();
  }

  public AppManageViewModel getItem(int position) {
      // Returns null for a position at or past the end instead of throwing.
      AppManageViewModel appManageViewModel = position < apps.size() ?
              apps.get(position) :
              null;
      return appManageViewModel;
  }

  @Override public int getItemViewType(int position) {
    // Each position is its own view type, so RecyclerView reuses a holder only for the same
    // position: the holder made for position 3 never shows position 4.
    return position;
  }

  @Override
    public void onViewRecycled(AppManageViewHolder holder)
    {
        if (null != holder)
        {
            // Cancels any pending load and clears the image, so a reused holder does not show the
            // previous app's icon.
            Glide.with(holder.itemView.getContext()).clear(holder.appIcon);
        }
        super.onViewRecycled(holder);
    }

  public List<AppManageViewModel> getAppsList() {
    // Returns the live list, not a copy.
    return apps;
  }
}
