package com.pelvitec.vpnui.protect;

import android.view.View;
import android.widget.AdapterView;

/** A tap on an app of the protect tab opens its detail. */
class DayItemClickListener implements AdapterView.OnItemClickListener {
    private final ProtectFragment fragment;

    DayItemClickListener(ProtectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProtectDetailActivity.start(fragment.getActivity(), fragment.adapter.getItem(position));
    }
}
