/*
 * Lists apps in a RecyclerView, one plain row each with icon and title, with no header, filtering
 * or click handling. Each bind reads the app at that position, loads and caches its icon when it
 * is missing, and fills the views held by the nested view holder.
 */
package com.pelvitec.vpnui.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.util.AdBlockApp;

import java.util.List;

public class AppDialogListAdapter extends RecyclerView.Adapter<AppDialogListAdapter.AppDialogViewHolder> {
    public Context context;
    PackageManager packageManager;
    /**
     * Shown in list order; the list is held by reference, so the rows follow whatever list the
     * caller passed in.
     */
    public List<AdBlockApp> whitelistedApps;

    public AppDialogListAdapter(List<AdBlockApp> list, Context context) {
        this.whitelistedApps = list;
        this.context = context;
        packageManager = context.getPackageManager();
    }
    @Override
    public AppDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view  = null;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_app_list_item, parent, false);
        return new AppDialogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppDialogViewHolder holder, int position) {

        holder.app = whitelistedApps.get(position);
        Drawable appDrawable = holder.app.getIcon();

        // The icon is looked up once through the PackageManager and then cached on the AdBlockApp
        // for later binds.
        if (appDrawable == null) {
            PackageInfo appPkgInfo = null;
            try {
                appPkgInfo = packageManager.getPackageInfo(holder.app.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                // An app that is no longer installed hides its row, and the row keeps its space.
                holder.rootView.setVisibility(View.INVISIBLE);
                return;
            }
            if (appPkgInfo == null) {
                holder.rootView.setVisibility(View.INVISIBLE);
                return;
            }

            appDrawable = appPkgInfo.applicationInfo.loadIcon(packageManager);
            holder.app.setIcon(appDrawable);
        }
        holder.appIcon.setImageDrawable(appDrawable);
        holder.appName.setText(holder.app.getTitle());
        // Set last, so a recycled row hidden for a missing package becomes visible again only once
        // it is fully rebound.
        holder.rootView.setVisibility(View.VISIBLE);

    }
    @Override
    public int getItemCount() {
        try {
            // A null list makes size() throw, which is caught and reported as 0 rows.
            return whitelistedApps.size();
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Finds the icon and name views once, at creation, so each bind does not have to search the
     * layout again.
     */
    static class AppDialogViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        AdBlockApp app;
        ImageView appIcon;
        TextView appName;

        AppDialogViewHolder(View rootView){
            super(rootView);

            this.rootView = rootView;
            this.appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
            this.appName = (TextView) rootView.findViewById(R.id.app_name);
        }
    }
}
