package com.pelvitec.vpnui.profilingNprivacy;

import android.widget.BaseExpandableListAdapter;

import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Port;

import java.util.List;

/**
 * The hosts of an app as groups, their ports as children.
 */
abstract class ExpandableHostsAdapter extends BaseExpandableListAdapter {
    protected final List<Host> hosts;

    ExpandableHostsAdapter(List<Host> hosts) {
        this.hosts = hosts;
    }

    @Override
    public int getGroupCount() {
        return hosts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return hosts.get(groupPosition).getPorts().size();
    }

    @Override
    public Host getGroup(int groupPosition) {
        return hosts.get(groupPosition);
    }

    @Override
    public Port getChild(int groupPosition, int childPosition) {
        return hosts.get(groupPosition).getPorts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
