/*
 * Feeds a list of EasyListInfo entries into a RecyclerView for the feedback screen, one
 * switch-style row per entry. Rows are inflated with the held activity, filled by the view
 * holder's bindData, and faded in the first time each position is reached while scrolling down.
 * The activity reference is kept only until the adapter is detached from its RecyclerView.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.FeedbackActivity;
import com.pelvitec.vpnui.views.viewholders.FeedbackEasylistViewHolder;

import java.util.List;

public class FeedbackEasylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final static Logger logger = Logger.getLogger(FeedbackEasylistAdapter.class);
    private FeedbackActivity activity;
    private List<EasyListInfo> items;
    /**
     * Highest position that has already faded in; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;

    public FeedbackEasylistAdapter(List<EasyListInfo> elements, FeedbackActivity activity) {
        items = elements;
        setActivity(activity);
    }

    private void setActivity(FeedbackActivity activity) {
        this.activity = activity;
    }

    private void clearActivity() {
        this.activity = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the held activity, so it depends on onDetachedFromRecyclerView not having
        // cleared it yet.
        View v = LayoutInflater.from(activity).inflate(R.layout.simple_switch_list_item, parent, false);
        return new FeedbackEasylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EasyListInfo item = items.get(position);
        FeedbackEasylistViewHolder viewHolder = (FeedbackEasylistViewHolder) holder;
        viewHolder.bindData(item);
        startItemAnimation(holder.itemView, position);
    }

    /**
     * Only positions past the furthest one seen are animated, so rows scrolled back into view show
     * without fading; e.g. once positions 0 to 5 have animated, rebinding 3 does nothing while
     * binding 6 fades it in.
     */
    private void startItemAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an entry's id changes whenever the list shifts.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the activity reference once the adapter is no longer attached.
        clearActivity();
    }
}
