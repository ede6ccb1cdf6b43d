package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.vpnui.profilingNprivacy.threestates.ThreeStateCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the app list: a tap opens the app's detail, a change of its state box sets the app and
 * all its hosts to that state and saves it.
 */
class AppListAdapter extends BaseAdapter implements View.OnClickListener {
    private final AppListActivity activity;
    private List<AppItem> items = new ArrayList<AppItem>();

    AppListAdapter(AppListActivity activity) {
        this.activity = activity;
    }

    void setItems(List<AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.profiling_app_item, parent, false);
        }
        final AppItem item = getItem(position);
        item.bindView(activity.type, view, activity, this, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailActivity.start(activity, item.app.getName(), activity.type, null);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        App app = (App) v.getTag();
        app.setStateWithChildren(((ThreeStateCheckBox) v).getState(), activity.type);
        try {
            AppService.getInstance().saveApp(activity.type, app);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
