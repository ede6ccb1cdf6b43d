/*
 * Shows apps as a firewall list with one spinner header row above them and a switch per app.
 * Position 0 is always the header and each later position maps to apps at position minus one, so
 * getItemCount, getItemViewType and getAppAt must agree on that offset. Spinner picks and switch
 * flips are not acted on here but handed to the AdapterCallback; after a flip the app model is
 * refreshed and written back into the list. Icons load through Glide with a default placeholder,
 * and rows fade in once as they are first reached.
 */
package com.pelvitec.vpnui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.FirewallAppViewModel;
import com.pelvitec.vpnui.views.viewholders.AppSelectionHeaderViewHolder;
import com.pelvitec.vpnui.views.viewholders.FirewallViewHolder;

import java.util.List;

public class FirewallAppSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static Logger logger = Logger.getLogger(FirewallAppSelectionAdapter.class);
    private List<FirewallAppViewModel> apps;
    private Activity activity;
    /**
     * Passed unchanged to each row's bindData and back through updateBlockApp, so the callback
     * knows which filter the switch belongs to.
     */
    private int filterType;
    private int lastAnimatedPosition = -1;
    /**
     * Currently chosen spinner index; each header bind restores it and a user pick overwrites it.
     */
    private int spinnerPosition = 0;
    private AdapterCallback callback;

    public FirewallAppSelectionAdapter(List<FirewallAppViewModel> appsList, Activity activity, int type, AdapterCallback callback, int spinnerPos) {
        apps = appsList;
        setActivity(activity);
        filterType = type;
        this.callback = callback;
        this.spinnerPosition = spinnerPos;
        logger.debug("FirewallAppSelectionAdapter constructor");
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void clearActivity() {
        this.activity = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // viewType 0 comes from getItemViewType only for position 0; any other value builds an app
        // row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firewall_list_header, parent, false);
            holder = new AppSelectionHeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firewall_list_item, parent, false);
            holder = new FirewallViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AppSelectionHeaderViewHolder) {
            AppSelectionHeaderViewHolder headerViewHolder = (AppSelectionHeaderViewHolder) holder;
            // The spinner entries come from the block_spinner_list array resource, and a fresh
            // listener is set on every bind.
            headerViewHolder.bindData(R.array.block_spinner_list, spinnerPosition);
            headerViewHolder.setOnItemSelected(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Kept so later binds of the header show the same choice; the callback then
                    // decides how the list changes.
                    spinnerPosition = pos;
                    callback.updateAdapter(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Here position is at least 1, since only position 0 gets a header holder.
            final FirewallAppViewModel app = getAppAt(position);
            FirewallViewHolder viewHolder = (FirewallViewHolder) holder;
            viewHolder.bindData(app, filterType, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    logger.debug("onSwitch changed for " + app.getPackageName() + " to " + isChecked);
                    // The callback gets the new state before app.update() refreshes the model
                    // below.
                    callback.updateBlockApp(app, isChecked, filterType);

                    // Update our app and reference the app in the ArrayList so we always have the newest value after switching
                    int index = apps.indexOf(app);
                    app.update();
                    if(index != -1 && apps != null && !apps.isEmpty()) {
                        apps.set(index, app);
                    }
                }
            });
            // Bypassed apps get a disabled switch, so their blocking state cannot be flipped from
            // this row.
            viewHolder.setSwitchEnabled(!app.isBypassed());

            // Glide takes the package name as its load model and shows ic_default until the icon
            // arrives; this relies on the activity still being set.
            Glide.with(activity)
                    .load(app.getPackageName())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default))
                    .into(viewHolder.appIcon);
        }

        // Header and app rows share one fade-in rule and one counter.
        startItemAnimation(holder.itemView, position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        clearActivity();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, header included, so they shift whenever apps are added or removed
        // above a row.
        return position;
    }

    @Override
    public int getItemCount() {
        // need to account for the additional header item at the top of the list
        return apps.size() + 1;
    }

    // need to account for the 1 header item at the top of the list
    private FirewallAppViewModel getAppAt(int position) {
        // For example adapter position 1 reads apps index 0 and position 5 reads index 4.
        return apps.get(position - 1);
    }

    /**
     * Implemented by the list's owner: updateAdapter receives the new spinner index,
     * updateBlockApp the app, its new switch state and the filter type.
     */
    public interface AdapterCallback {
        void updateAdapter(int spinnerPos);
        void updateBlockApp(FirewallAppViewModel app, boolean blocked, int filterType);
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? 0 : 1);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only app rows have an animation to stop; the header holder is left alone.
        if (holder instanceof FirewallViewHolder) {
            ((FirewallViewHolder) holder).clearAnimation();
        }
    }

    /**
     * For example, once positions 0 to 7 have animated, scrolling back to 3 binds without fading
     * while reaching 8 fades it in.
     */
    private void startItemAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
}
