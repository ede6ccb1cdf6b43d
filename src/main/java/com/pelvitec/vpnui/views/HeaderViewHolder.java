/*
 * The header row of the ad-block app list, holding a description and a "block all" switch that act
 * through AdBlockAppsAdapter. A click is ignored and undone while the adapter's app-loading task
 * has not finished. Switching on shows a one-time warning first, then, if some apps cannot be
 * blocked, a dialog listing them before blocking everything. Switching off unblocks all apps at
 * once. updateBlockAll syncs the switch with the adapter, and updateListType shows the header
 * content only for list type 0.
 */
package com.pelvitec.vpnui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.adapters.AdBlockAppsAdapter;
import com.pelvitec.vpnui.adapters.AppDialogListAdapter;
import com.pelvitec.vpnui.util.AdBlockApp;
import com.pelvitec.vpnui.util.DividerItemDecoration;
import com.pelvitec.vpnui.util.Z7Prefs;

import java.util.List;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final AdBlockAppsAdapter adapter;
        private TextView description;
        private SwitchCompat blockAllSwitch;
        private View itemView;
        /**
         * Only type 0 shows the header's inner view and the block-all description.
         */
        private int listType;

        public HeaderViewHolder(View itemView, final AdBlockAppsAdapter adapter, int listType) {
            super(itemView);

            this.itemView = itemView;
            this.adapter = adapter;
            this.listType = listType;
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.blockAllSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_block_all);

            // Syncs the switch with the adapter before the listener is attached.
            updateBlockAll();

            blockAllSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click flips the switch before this runs, so reverting it while apps are
                    // still loading leaves the visible state unchanged.
                    if (adapter.getLoadAppsTask().getStatus() == AsyncTask.Status.FINISHED) {
                        if (blockAllSwitch.isChecked()) {
                            if (!Z7Prefs.getBlockAllDialogShown(itemView.getContext())) {
                                showBlockAllWarning(itemView.getContext());
                                // The preference is saved as soon as the warning opens, not when
                                // it is answered, so the warning appears at most once even if the
                                // user picks "no".
                                Z7Prefs.setBlockAllDialogShown(itemView.getContext(), true);
                            } else {
                                applyBlockAll(itemView.getContext());
                            }
                        } else {
                            // Switching off skips both dialogs and passes false to the adapter
                            // directly.
                            adapter.blockAllApps(blockAllSwitch.isChecked());
                        }
                    } else {
                        blockAllSwitch.setChecked(!blockAllSwitch.isChecked());
                    }
                }
            });
            updateDescription();

        }

        /**
         * With forbidden apps present, blocking waits for the OK button of the bypassed-apps
         * dialog. allAppsUpdated is still set at once in both branches, before that answer.
         */
        private void applyBlockAll(Context context) {
            List<AdBlockApp> forbiddenApps = adapter.getBlockForbiddenApps();
            if (forbiddenApps.size() > 0) {
                showBypassedAppsDialog(forbiddenApps, context);
            } else {
                adapter.blockAllApps(blockAllSwitch.isChecked());
            }
            adapter.allAppsUpdated = true;
        }

        private void showBlockAllWarning(Context context) {
            AlertDialog.Builder builder;
            // API level 22 and above use the app's DialogTheme style; older levels use a numeric
            // theme id.
            if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(context, R.style.DialogTheme);
            } else {
                builder = new AlertDialog.Builder(context, 5);
            }
            // The dialog cannot be cancelled, so it closes only through "yes", which runs
            // applyBlockAll, or "no", which unchecks the switch.
            builder
                    .setIcon(context.getResources().getDrawable(com.pelvitec.asimov.R.drawable.logo))
                    .setTitle(context.getString(R.string.warning))
                    .setMessage(context.getString(R.string.dialog_select_all_apps_warning))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.dialog_yes_enable), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            applyBlockAll(itemView.getContext());
                        }
                    })
                    .setNegativeButton(context.getString(R.string.dialog_no_choose), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            blockAllSwitch.setChecked(false);
                        }
                    });
            Dialog warningDialog = builder.create();
            // The context is cast to Activity; the dialog is skipped if that activity is
            // finishing.
            if (!((Activity) context).isFinishing()) {
                warningDialog.show();
            }
        }

        private void showBypassedAppsDialog(List<AdBlockApp> forbiddenApps, Context context) {
            android.support.v7.app.AlertDialog.Builder bypassedDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_block_all_apps, null);
            RecyclerView appsList = (RecyclerView) dialogView.findViewById(R.id.apps_list);
            appsList.setHasFixedSize(false);
            appsList.setLayoutManager(new LinearLayoutManager(context));
            // Item dividers are built from the shared Z7Shared context, while the inflater and
            // adapter use the given context.
            appsList.addItemDecoration(new DividerItemDecoration(Z7Shared.context));
            appsList.setAdapter(new AppDialogListAdapter(forbiddenApps, context));
            bypassedDialogBuilder.setView(dialogView);
            bypassedDialogBuilder.setTitle(context.getString(R.string.the_following_apps_won_t_be_blocked));
            bypassedDialogBuilder.setPositiveButton(context.getResources().getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the switch when OK is pressed rather than when the dialog
                            // opened.
                            adapter.blockAllApps(blockAllSwitch.isChecked());
                        }
                    });
            android.support.v7.app.AlertDialog bypassedDialog = bypassedDialogBuilder.create();
            bypassedDialog.show();
        }

        /**
         * The switch is enabled only when checkAllBypassed returns true, and only then shows
         * checkAllBlocked; otherwise it is disabled and unchecked. A null adapter leaves the
         * switch as it is.
         */
        public void updateBlockAll() {
            if (adapter != null) {
                boolean isBypassedPresent = adapter.checkAllBypassed();
                blockAllSwitch.setEnabled(isBypassedPresent);
                if (isBypassedPresent) {
                    blockAllSwitch.setChecked(adapter.checkAllBlocked());
                } else {
                    blockAllSwitch.setChecked(false);
                }
            }
        }

        public void updateListType(int newListType) {
            listType = newListType;
            // Any list type other than 0 hides the inner header view.
            if (listType != 0) {
                itemView.findViewById(R.id.app_management_header_inner_view).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.app_management_header_inner_view).setVisibility(View.VISIBLE);
            }
            updateDescription();
        }

        private void updateDescription() {
            // Acts only for list type 0; for other types the description and switch keep their
            // previous text and visibility.
            if ((description != null) && (listType == 0)) {
                description.setText(R.string.block_all_apps_on_this_list);
                blockAllSwitch.setVisibility(View.VISIBLE);
            }
        }
    }
