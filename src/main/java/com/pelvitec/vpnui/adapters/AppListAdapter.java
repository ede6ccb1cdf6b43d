/*
 * Shows a list of BlockedApp rows, and clicking a row opens AppDetails for its app. Binding passes
 * the app and a click listener to AppListViewHolder, loads the icon by package name through Glide,
 * and fades rows in the first time their position is reached. The activity is held for starting
 * AppDetails and for Glide, and it is cleared when the adapter detaches from its RecyclerView.
 */
package com.pelvitec.vpnui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.BlockedApp;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.AppDetails;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.views.viewholders.AppListViewHolder;

import java.util.List;

import org.parceler.Parcels;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final static Logger      logger = Logger.getLogger(AppListAdapter.class);
  /**
   * Used only to inflate rows; the activity is used for everything else.
   */
  private       Context            context;
  private       List<BlockedApp>   items;
  private       int                listType;
  private HomeScreenActivity       activity;
  private int                      lastAnimatedPosition = -1;

  public AppListAdapter(Context context, List<BlockedApp> elements, int type,
      HomeScreenActivity activity) {
    this.context = context;
    this.items = elements;
    this.listType = type;

    setActivity(activity);
  }

  private void setActivity(HomeScreenActivity activity) {
    this.activity = activity;
  }

  private void clearActivity() {
    activity = null;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return new AppListViewHolder(
        LayoutInflater.from(context).inflate(R.layout.feature_app_list_item, parent, false));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // final so the click listener keeps this row's app even after the holder is rebound.
    final BlockedApp app = this.items.get(position);
    AppListViewHolder vHolder = ((AppListViewHolder) holder);
    vHolder.bindData(app,new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent fwork = new Intent(activity, AppDetails.class);
            // The "APP" extra carries a model built from the package name and title, wrapped by
            // Parceler so it can travel in the Intent.
            fwork.putExtra("APP", Parcels.wrap(Utils.createAppModel(app.getPackageName(),app.getAppTitle())));
            activity.startActivity(fwork);
        }
    });

    Glide.with(activity).load(app.getPackageName()).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(vHolder.appIcon);
    animateItem(holder.itemView,position);
  }

  private void animateItem(View itemView, int position) {
    // A row fades in only when its position passes the furthest one already animated, so scrolling
    // back does not replay the animation.
    if(position > lastAnimatedPosition){
      Animation animFadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
      itemView.startAnimation(animFadeIn);
      lastAnimatedPosition = position;
    }
  }

  @Override public long getItemId(int position) {
    // The position doubles as the item id, so an id identifies a row only while the list order
    // stays unchanged.
    return position;
  }

  @Override public int getItemCount() {
    return this.items.size();
  }

  @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    clearActivity();
  }
}
