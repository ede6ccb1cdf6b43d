/*
 * Lists open-source license titles and opens the matching URL when one is tapped. Two parallel
 * string-array resources supply the titles and the URLs. The list shows the titles through a
 * simple ArrayAdapter, and the click listener uses the tapped position to index both lists, so the
 * arrays must keep the same order. Each tap logs the title through AnalyticsLogger, then passes
 * the title and URL to showWebview.
 */
package com.pelvitec.vpnui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

import java.util.Arrays;
import java.util.List;

public class Licenses extends BaseActivity {
    ListView listView;
    ArrayAdapter<String> adapter;

    private List<String> titles;
    private List<String> urls;
    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click listener later casts mContext back to Licenses to call showWebview, so it must
        // hold this activity.
        mContext = this;
        setContentView(R.layout.activity_legal_info);
        getToolbar("Open Source Licences",true);

        className = this.getClass().getSimpleName();

        listView = (ListView) findViewById(R.id.list);
        titles = Arrays.asList(getResources().getStringArray(R.array.open_source_licenses_titles));
        // Entry i of urls belongs to entry i of titles; tapping position 2, for example, shows
        // titles[2] and loads urls[2].
        urls = Arrays.asList(getResources().getStringArray(R.array.open_source_licenses_url));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // If the URL array is shorter than the title array, tapping a row past its end
                // throws IndexOutOfBoundsException.
                AnalyticsLogger.logContentSelected(className, "open_item: "+titles.get(position));
                ((Licenses)mContext).showWebview(titles.get(position), urls.get(position));
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The toolbar's home arrow acts as back; other items go to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
