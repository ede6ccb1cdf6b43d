/*
 * Shows a list of EasyListInfo entries as switch rows and pushes on/off changes to the service.
 * Each entry is wrapped in an EasyListItem2 that keeps its active state from when it was loaded,
 * and a switch change edits the wrapped info in place, sets dataDirty and calls saveEasyList() at
 * once. saveEasyList() sends only the entries whose state moved from that baseline and, once the
 * service accepts them, makes the current states the new baseline.
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.EasyListActivity;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.views.viewholders.SwitchableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * EasyListAdapter
 * Holds and manipulates the list of easy lists used by the UI
 */

public class EasyListAdapter extends RecyclerView.Adapter<SwitchableViewHolder> {
    private static final Logger logger = Logger.getLogger(EasyListAdapter.class);

    /**
     * Wraps an EasyListInfo and remembers its active state at wrap time. isDirty() reports any
     * change since the wrapper was created or its state was last sent.
     */
    private static class EasyListItem2 implements SwitchableViewHolder.Switchable {
        /**
         * The same object is handed to the service in saveEasyList(); switch changes write
         * info.active in place, with 1 meaning enabled.
         */
        EasyListInfo info;
        /**
         * Not final because saveEasyList() resets it to the current state after a successful send.
         */
        private boolean initialState;

        EasyListItem2(EasyListInfo info){
            this.info = info;
            initialState = (this.info.active == 1);
        }

        @Override
        public boolean isEnabled() {
            return info.active == 1;
        }

        @Override
        public String getTitle() {
            return info.name;
        }

        @Override
        public String getDescription() {
            return info.desc;
        }

        public boolean isDirty() {
            return initialState != isEnabled();
        }
    }

    private EasyListActivity activity;
    private List<EasyListItem2> items = new ArrayList<>();
    /**
     * Set on every switch change and cleared only by a successful saveEasyList(); needSave()
     * reports it.
     */
    private boolean dataDirty;

    public EasyListAdapter(EasyListActivity activity) {
        dataDirty = false;
        setActivity(activity);
        items = new ArrayList<>();
    }

    private void setActivity(EasyListActivity activity){
        this.activity = activity;
    }

    public void addEasyList(EasyListInfo easy){
        logger.debug("EasyList count: " + items.size());
        logger.debug("EasyList, name: " + easy.name + ", active: " +easy.active);
        items.add(new EasyListItem2(easy));
    }

    public void addEasyList(List<EasyListInfo> easyList) {
        for (EasyListInfo e : easyList) {
            addEasyList(e);
        }
    }

    /**
     * Replaces all rows. The new wrappers take the incoming active values as their baseline, so no
     * item is dirty afterwards, while dataDirty keeps whatever value it had.
     */
    public void updateDataSet(List<EasyListInfo> easyList){
        items.clear();
        addEasyList(easyList);
        notifyDataSetChanged();
    }

    /**
     * Sends only lists whose state differs from the last state sent. dataDirty is cleared only when
     * the service call succeeds.
     */
    public void saveEasyList() {
        if (dataDirty){
            logger.debug("Enter saveEasyList, dataDirty: ");
            List<EasyListInfo> dirty = new ArrayList<>();
            for (EasyListItem2 i : items){
                if (i.isDirty()) {
                    AnalyticsLogger.logContentSelected(i.isEnabled() ? "easylist_enabled"
                            : "easylist_disabled", i.getTitle());
                    dirty.add(i.info);
                }
            }

            try {
                logger.debug("Dirty Easylist Count: " + dirty.size());
                // If this throws, baselines and dataDirty stay unchanged, so the same entries are
                // sent again on the next save.
                ServiceAPIManager.getInstance().updateEasyListActive(dirty);
                for (EasyListItem2 i : items) {
                    i.initialState = i.isEnabled();
                }
                dataDirty = false;
            } catch (Exception e) {
                logger.error(e);
            }

            logger.debug("Leaving saveEasyList.");
        }
        else
        {
            logger.debug("Lists already saved");
        }
    }

    public boolean needSave(){
        return dataDirty;
    }

    @Override
    public SwitchableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View switchableView = LayoutInflater.from(parent.getContext()).inflate(SwitchableViewHolder.getViewResourceID(), parent, false);
        // The switch callbacks receive a position that indexes items directly, so items must stay
        // in display order.
        return new SwitchableViewHolder<>(switchableView, new SwitchableViewHolder.ItemSwitchListener() {
            @Override
            public void onSwitchEnabledAt(int pos) {
                dataDirty = true;
                // Moves the stored user list counter up by one here, and down by one on disable.
                UIPreferenceProvider.getInstance().setUserAdditionalList(UIPreferenceProvider.getInstance().getUserAdditionalList() +1);
                items.get(pos).info.active = 1;
                logger.debug("EasylistEnabled: " + items.get(pos).isEnabled()
                    + " position: " + pos + " title: " + items.get(pos).info.name + " isDirty " + items.get(pos).isDirty());
                // Only enabling calls activity.applyChanges(), and it runs before the save.
                activity.applyChanges();
                saveEasyList();
            }

            @Override
            public void onSwitchDisabledAt(int pos) {
                dataDirty = true;
                UIPreferenceProvider.getInstance().setUserAdditionalList(UIPreferenceProvider.getInstance().getUserAdditionalList() -1);
                // This log shows the state from before active is set to 0 on the next line.
                logger.debug("EasylistDisabled: " + items.get(pos).isEnabled() + " position: " + pos + " title: "
                        + items.get(pos).info.name + " isDirty " + items.get(pos).isDirty());
                items.get(pos).info.active = 0;
                saveEasyList();
            }
        });
    }

    @Override
    public void onBindViewHolder(SwitchableViewHolder holder, int position) {
        holder.bindToDataSource(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
