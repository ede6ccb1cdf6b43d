/*
 * Lists apps in a RecyclerView using the SSL app row layout, one row per BaseApp in data. Each
 * bind fills the row through the view holder, loads the icon with Glide keyed by package name with
 * a default placeholder, and fades the row in the first time its position is reached. The activity
 * is kept for Glide and the animations until the adapter is detached.
 */
package com.pelvitec.vpnui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.activity.BaseActivity;
import com.pelvitec.vpnui.util.BaseApp;
import com.pelvitec.vpnui.views.viewholders.SSLAppViewHolder;

import java.util.List;

public class SSLAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given rather than copied, so later edits to it change what
     * getItemCount and onBindViewHolder see.
     */
    protected List<BaseApp> data;
    private BaseActivity activity;
    protected Context context;
    /**
     * Starts at -1 so position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public SSLAppsAdapter(List<BaseApp> data, BaseActivity activity) {
        this.data = data;
        setActivity(activity);
    }

    private void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    private void clearActivity() {
        this.activity = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ssl_apps_list_item, parent, false);
        return new SSLAppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseApp item = data.get(position);
        SSLAppViewHolder viewHolder = (SSLAppViewHolder) holder;
        viewHolder.bindData(item);

        // Uses the held activity, so binding relies on the adapter not yet being detached.
        Glide.with(activity)
                .load(item.getPackageName())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default))
                .into(viewHolder.appIcon);

        startItemAnimation(holder.itemView, position);
    }

    /**
     * For example, once positions 0 to 4 have animated, position 5 fades in while position 2 does
     * not.
     */
    private void startItemAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Releases the activity reference once the RecyclerView lets go of the adapter.
        clearActivity();
    }
}
