/*
 * Lists apps from AppViewModel entries for the feedback screen. Each row is bound to a
 * FeedbackAppViewHolder, gets its icon loaded by package name through Glide and fades in the first
 * time it appears. The activity passed in serves as the context for inflating, Glide and the
 * animation until the adapter is detached from its RecyclerView, when the reference is dropped.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.FeedbackActivity;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.views.viewholders.FeedbackAppViewHolder;

import java.util.List;

public class FeedbackAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger logger = Logger.getLogger(FeedbackAppListAdapter.class);
    private FeedbackActivity activity;
    private List<AppViewModel> models;
    /**
     * Highest position animated so far; starting at -1 lets row 0 animate on its first bind.
     */
    private int selectedPosition = -1;

    public FeedbackAppListAdapter(List<AppViewModel> elements, FeedbackActivity activity) {
        models = elements;
        setActivity(activity);
    }

    private void setActivity(FeedbackActivity activity) {
        this.activity = activity;
    }

    private void clearActivity() {
        activity = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.feedback_app_list_item, parent, false);
        return new FeedbackAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppViewModel model = models.get(position);
        final FeedbackAppViewHolder appHolder = ((FeedbackAppViewHolder) holder);

        appHolder.bindData(model);

        // ic_default is shown in the icon view until the load completes.
        Glide.with(activity)
            .load(model.getPackageName())
            .apply(RequestOptions.placeholderOf(R.drawable.ic_default))
            .into(appHolder.appIcon);

        runEntranceAnimation(holder.itemView, position);
    }

    private void runEntranceAnimation(View viewToAnimate, int position) {
        // Only rows beyond the furthest one shown so far fade in: once rows 0 to 5 have been
        // bound, scrolling back to row 3 binds it without animation.
        if (position > selectedPosition) {
            // If the bound view wasn't previously displayed on screen, it's animated
            viewToAnimate.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            selectedPosition = position;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the activity reference once the list lets go of the adapter; onCreateViewHolder()
        // and onBindViewHolder() both use it.
        clearActivity();
    }
}
