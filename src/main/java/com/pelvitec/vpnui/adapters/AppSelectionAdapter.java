/*
 * Shows one RecyclerView row per app view model, with a block switch, an icon loaded through Glide
 * and a fade-in the first time a row position appears. Flipping a row's switch reports the app and
 * its new state to the AdapterAppChanged listener, then marks the model blocked and writes it back
 * into the apps list. The adapter keeps the list it was given as a reference, so the caller sees
 * these updates. Rows whose block is forbidden get a disabled switch, and the activity reference
 * is cleared once the adapter leaves its RecyclerView.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.AppSelection;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.views.viewholders.FirewallViewHolder;

import java.util.List;

public class AppSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger logger = Logger.getLogger(FirewallAppSelectionAdapter.class);

    private List<AppViewModel> apps;
    private AdapterAppChanged listener;
    private AppSelection activity;

    /**
     * Highest position already faded in. It starts at -1, so position 0 animates on its first
     * bind.
     */
    private int lastAnimatedPosition = -1;

    public interface AdapterAppChanged {
        void blockApp(AppViewModel app, boolean block);
        void updateAdapter(boolean resetCategories);
    }

    public AppSelectionAdapter(List<AppViewModel> appsList, AppSelection activity,
                               AdapterAppChanged adapterAppChanged) {
        apps = appsList;
        setActivity(activity);
        listener = adapterAppChanged;
        logger.debug("AppSelectionAdapter constructor");
    }

    private void setActivity(AppSelection activity) {
        this.activity = activity;
    }

    private void clearActivity() {
        activity = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firewall_list_item,
                parent, false);
        return new FirewallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewModel app = getApp(position);
        FirewallViewHolder viewHolder = (FirewallViewHolder) holder;

        // A new listener is attached on every bind and captures this row's model, so a recycled
        // holder reports the app it currently shows.
        viewHolder.bindData(app, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logger.debug("onSwitch changed for "  + app.getPackageName() + " to " + isChecked);
                // The listener runs before setBlocked, so during the callback the model still
                // holds its previous blocked value.
                listener.blockApp(app, isChecked);
                // indexOf matches by equals and gives -1 when the model is no longer in the list;
                // in that case the write-back is skipped.
                int position = apps.indexOf(app);
                app.setBlocked(isChecked);
                if (position != -1 && apps != null && !apps.isEmpty()) {
                    apps.set(position, app);
                }
            }
        });
        // The switch is disabled when getBlockForbidden is true, and the row still shows its
        // state.
        viewHolder.setSwitchEnabled(!app.getBlockForbidden());

        // The package name is the Glide load model, and ic_default shows until an icon is
        // available.
        Glide.with(activity).load(app.getPackageName()).apply(
                RequestOptions.placeholderOf(R.drawable.ic_default)).into(viewHolder.appIcon);

        animateItem(viewHolder.itemView, position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        clearActivity();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    private AppViewModel getApp(int position) {
        return apps.get(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // When a row leaves the window, any fade-in still running on it is stopped through the
        // holder, so it does not carry over when the view is reused.
        if (holder instanceof FirewallViewHolder){
            FirewallViewHolder viewHolder = (FirewallViewHolder) holder;
            viewHolder.clearAnimation();
        }
    }

    /**
     * Here is the key method to apply the animation
     */
    private void animateItem(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastAnimatedPosition) {
            Animation animItem = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animItem);
            // Example: the first screen binds positions 0 to 7 and each one fades in. Scrolling
            // back later rebinds position 3, and since 3 is not above 7 it does not animate.
            lastAnimatedPosition = position;
        }
    }

}
