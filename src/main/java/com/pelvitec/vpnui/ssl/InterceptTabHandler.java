package com.pelvitec.vpnui.ssl;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the SSL screen: a list that is greyed out while SSL interception is off.
 */
public abstract class InterceptTabHandler extends Fragment {
    private ListView listView;
    private boolean interceptEnabled = true;

    /** The rows, read when the tab is shown. */
    abstract List<String> loadRows() throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        List<String> rows;
        try {
            rows = loadRows();
        } catch (Exception e) {
            rows = new ArrayList<String>();
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setEnabled(interceptEnabled);
        return listView;
    }

    void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
        if (listView != null) {
            listView.setEnabled(enabled);
        }
    }
}
