package com.pelvitec.vpnui.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.DataCategory;
import com.pelvitec.asimov.ocengine.datacontrol.DataControlMonitor;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.vpnui.views.TimeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The apps behind one category of the data tab, for the tab's time range (extras TIME_RANGE_KEY
 * and DATA_TYPE_KEY, the ordinals of TimeFilter and DataCategory): each app with its Wi-Fi,
 * mobile and roaming bytes.
 */
public class DataManagerPerAppActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeFilter range = TimeFilter.values()[getIntent().getIntExtra("TIME_RANGE_KEY", 0)];
        DataCategory category = DataCategory.values()[getIntent().getIntExtra("DATA_TYPE_KEY", 0)];
        setTitle(category.getName());

        List<String> rows = new ArrayList<String>();
        for (CategoryTrafficInfo info : AppService.getInstance().getTrafficInfo(range == TimeFilter.PLAN
                ? DataControlMonitor.CATEGORY_TRAFFIC_BY_PLAN : DataControlMonitor.CATEGORY_TRAFFIC_BY_DAILY)) {
            if (info.getCategory() != category) {
                continue;
            }
            for (Map.Entry<String, AppTrafficInfo> app : info.getAppBytesMap().entrySet()) {
                if (!CategoryTrafficInfo.ALL_APP_NAME.equals(app.getKey())) {
                    rows.add(Utils.getAppName(this, app.getKey())
                            + "\nWi-Fi " + Formatter.formatShortFileSize(this, app.getValue().getBytes(AppTrafficInfo.NetworkType.WIFI))
                            + "  Mobile " + Formatter.formatShortFileSize(this, app.getValue().getBytes(AppTrafficInfo.NetworkType.MOBILE))
                            + "  Roaming " + Formatter.formatShortFileSize(this, app.getValue().getBytes(AppTrafficInfo.NetworkType.ROAMING)));
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
