/*
 * Shows the user's domain whitelist as a swipeable list where each row can be toggled, deleted or
 * edited. An action-bar item opens a dialog to add new entries. Filters are loaded through
 * ServiceAPIManager on a background task when the screen is created and held in the adapter's
 * static list. Every listener changes that list in place and then redraws the adapter. In onPause
 * the list is saved and the service is told to reload its additional rules. Both the load and the
 * save run on AsyncTask.SERIAL_EXECUTOR, so a save queued in onPause runs only after the load from
 * onCreate has finished.
 */
package com.pelvitec.vpnui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Z7Prefs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting the whitelist editor, with the nested FilterListAdapter holding the data.
 */
public class AdBlockAdditionalWhiteList extends SettingsBaseActivity {
    public String className;
    /**
     * These labels are static so the static nested adapter's add dialog can read them; they are
     * filled in onCreate before any dialog can be opened.
     */
    private static String whitelistDialogTitle = "";
    private static String okLabel = "";
    private static String cancelLabel = "";
    private SwipeMenuListView filterListView;
    private FilterListAdapter listAdapter;
    /**
     * Text last confirmed in the edit dialog, kept as a field because the dialog's click listener
     * assigns it.
     */
    private String inputText = "";
    private String addWhitelistTitle = "";
    private String toggleLabel = "";
    /**
     * The activity itself, stored so the anonymous listeners can build dialogs and EditTexts from
     * it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_block_additional_filters);

        context = this;
        addWhitelistTitle = getString(R.string.menu_item_add_whitelist);
        toggleLabel = getString(R.string.toggle);
        whitelistDialogTitle = getString(R.string.enter_whitelist);
        okLabel = getString(R.string.button_ok);
        cancelLabel = getString(R.string.button_cancel);
        getToolbar(addWhitelistTitle, true);
        className = this.getClass().getSimpleName();

        filterListView = (SwipeMenuListView) findViewById(R.id.additional_filters_list);
        filterListView.setDivider(null);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                listAdapter.setSelectedPosition(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        // The adapter is built off the main thread because its constructor loads the saved filters
        // through the service. Until onPostExecute attaches it, listAdapter is null, so the other
        // listeners check for null before notifying.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                listAdapter = new FilterListAdapter(AdBlockAdditionalWhiteList.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                filterListView.setAdapter(listAdapter);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        // The menu order sets the click index: the toggle item is index 0 and the delete item is
        // index 1, matching the switch in the menu-click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "toggle" item
                SwipeMenuItem toggleItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                toggleItem.setBackground(new ColorDrawable(getResources().getColor(R.color.sysDkGray)));
                // set item width
                toggleItem.setWidth(dpToPx(90));
                // set item title
                toggleItem.setTitle(toggleLabel);
                // set item title fontsize
                toggleItem.setTitleSize(18);
                // set item title font color
                toggleItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(toggleItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.sysDkGray)));
                // set item width
                deleteItem.setWidth(dpToPx(50));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_action_discard_small);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };


        filterListView.setMenuCreator(creator);

        filterListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    /**
                     * Action for toggle
                     * */
                    case 0:
                        // A toggle flips the row's enabled flag unless another entry already has
                        // the same content with the target flag; in that case the row is removed
                        // so no duplicate pair is left. Example: rows "a.com" enabled and "a.com"
                        // disabled, toggling the enabled one finds the disabled twin and deletes
                        // the row.
                        if (position > -1 && FilterListAdapter.filters.get(position) != null) {
                            if (FilterListAdapter.filters.get(position).isEnabled()) {

                                AdditionalFilter filter = new AdditionalFilter();
                                filter.setContent(FilterListAdapter.filters.get(position).getContent());
                                filter.setEnabled(false);

                                if (!FilterListAdapter.containsFilter(filter)) {
                                    FilterListAdapter.filters.get(position).setEnabled(false);
                                } else {
                                    // delete row if contains one with the same content
                                    FilterListAdapter.filters.remove(position);
                                }
                            } else {

                                AdditionalFilter filter = new AdditionalFilter();
                                filter.setContent(FilterListAdapter.filters.get(position).getContent());
                                filter.setEnabled(true);

                                if (!FilterListAdapter.containsFilter(filter)) {
                                    FilterListAdapter.filters.get(position).setEnabled(true);
                                } else {

                                    // delete row if contains one with the same content
                                    FilterListAdapter.filters.remove(position);
                                }
                            }

                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    /**
                     * Action for delete
                     * */
                    case 1:
                        // Deletion only changes the in-memory static list; it reaches storage when
                        // onPause saves.
                        FilterListAdapter.filters.remove(position);
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        filterListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        filterListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });


        // set Interpolator
        filterListView.setCloseInterpolator(new BounceInterpolator());
        // item long click: edit the filter
        filterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press opens the same dialog as adding, pre-filled with the row's content,
                // so the user can rewrite that entry.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(whitelistDialogTitle);

                final EditText editText = new EditText(context);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                editText.setText(FilterListAdapter.filters.get(position).getContent());
                builder.setView(editText);

                // Set up the buttons
                builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputText = editText.getText().toString();
                        AnalyticsLogger.logContentSelected(className, "adding_filter: " + inputText);
                        AdditionalFilter filter = new AdditionalFilter();
                        filter.setEnabled(true);
                        filter.setContent(editText.getText().toString());

                        // Blank or whitespace-only input deletes the row. Otherwise the content is
                        // replaced unless an enabled entry with exactly that text already exists,
                        // in which case the row stays unchanged. The row keeps its enabled flag,
                        // and the text is stored untrimmed.
                        if (inputText.trim().isEmpty()) {
                            FilterListAdapter.filters.remove(position);
                        } else if (!FilterListAdapter.containsFilter(filter)) {
                            FilterListAdapter.filters.get(position).setContent(inputText);
                        }
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });

                builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logContentSelected(className, "cancel_dialog");
                        dialog.cancel();
                    }
                });
                builder.show();
                // Returning false leaves the long press unconsumed, so the normal click handling
                // may still follow it.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // The help page appears automatically only the first time; the preference is set right
        // after so later resumes skip it.
        if (!Z7Prefs.getDomainWhitelistDialogShown(this)) {
            showWhitelistHelp();
            Z7Prefs.setDomainWhitelistDialogShown(this, true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving and the service notification run off the main thread. A failure in the
        // notification is logged and does not stop the save that came before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (listAdapter != null) {
                    listAdapter.saveFilters();
                }
                try {
                    ServiceAPIManager.getInstance().notifyAdditionalEasylistUpdate();
                } catch (Exception e) {
                    if (Logger.isError()) {
                        LOG.error("Failed to notifyAdditionalEasylistUpdate", e);
                    }
                }
                return null;
            }


        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_domain_whitelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // action_save opens the add-filter dialog rather than saving; saving happens in onPause.
        switch (item.getItemId()) {
            case R.id.about:
                AnalyticsLogger.logContentSelected(className, "onOptionsItemSelected, R.id.about");
                showWhitelistHelp();
                break;
            case R.id.action_save:
                AnalyticsLogger.logContentSelected(className, "onOptionsItemSelected, R.id.action_save");
                if (listAdapter != null) {
                    listAdapter.showAddFilterDialog();
                }
                break;
            case android.R.id.home:
                AnalyticsLogger.logContentSelected(className, "onOptionsItemSelected, R.id.about");
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showWhitelistHelp() {
        // The help HTML comes from a string resource and is passed to showlocalhtml to be
        // displayed.
        showlocalhtml(getString(R.string.domain_whitelist_html));
    }

    /**
     * Adapter over the whitelist. Its rows use one of two layouts, chosen by whether the filter is
     * enabled, and it owns loading and saving the list through ServiceAPIManager.
     */
    static class FilterListAdapter extends BaseSwipListAdapter {
        private int selectedPosition = -1;
        /**
         * Static, so the activity's listeners read and change it directly, and it outlives any
         * single adapter instance.
         */
        private static List<AdditionalFilter> filters = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;
        private String logTag;

        /**
         * Replaces the static list with the stored filters. If loading throws, the error is logged
         * and whatever list was there before stays in place.
         */
        public FilterListAdapter(Context context) {
            this.context = context;
            try {
                filters = ServiceAPIManager.getInstance().loadWhiteListFilters();
            } catch (Exception e) {
                if (Logger.isError()) {
                    LOG.error("Failed to loadAdditionalFilters", e);
                }
            }

            inflater = LayoutInflater.from(this.context);

            logTag = this.getClass().getSimpleName();
        }

        /**
         * A match needs equal content and the same enabled flag, so "a.com" enabled does not match
         * "a.com" disabled. An entry whose content is null never matches, and a null list gives
         * false.
         */
        public static boolean containsFilter(AdditionalFilter filterToCheck) {
            if (filters != null) {
                for (AdditionalFilter filter : filters) {
                    if (filter.getContent() != null && filterToCheck.getContent() != null
                            && filter.getContent().equals(filterToCheck.getContent())
                            && filter.isEnabled() == filterToCheck.isEnabled()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Builds and shows the add dialog on the adapter's context. It must run on the main
         * thread, as it does when called from the options menu.
         */
        public void showAddFilterDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(whitelistDialogTitle);

            final EditText editText = new EditText(context);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            editText.setHint(R.string.domain_white_list_hint);
            builder.setView(editText);

            // Set up the buttons
            builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdditionalFilter filter = new AdditionalFilter();
                    filter.setEnabled(true);
                    filter.setContent(editText.getText().toString());

                    // The new entry is added only if no enabled entry with identical text exists.
                    // It is appended at the end, and its index (size minus one) is recorded as the
                    // selected position.
                    if (!containsFilter(filter)) {
                        filters.add(filter);
                        notifyDataSetChanged();
                        setSelectedPosition(filters.size() - 1);
                        AnalyticsLogger.logContentSelected(logTag, "adding_filter: " + filter.getContent());
                    }
                }
            });

            builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logContentSelected(logTag, "cancel_dialog");
                    dialog.cancel();
                }
            });
            builder.show();
        }

        public void saveFilters() {
            try {
                ServiceAPIManager.getInstance().saveWhiteListFilters(filters);
            } catch (Exception e) {
                if (Logger.isError()) {
                    LOG.error("Failed to saveWhiteListFilters", e);
                }
            }
        }

        /**
         * Reuses convertView and its ViewHolder when given. Because getItemViewType separates
         * enabled and disabled rows, a recycled view always has the layout that matches the row's
         * state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = newRowView(holder, position, parent);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AdditionalFilter filter;
            filter = filters.get(position);
            holder.filter = filter;
            holder.position = position;

            holder.ruleContent.setText(filter.getContent());
            return convertView;
        }

        /**
         * Chooses the row layout from the view type, logs which branch was taken, and stores the
         * holder on both the row and its text view.
         */
        private View newRowView(ViewHolder holder, int position, ViewGroup parent) {
            final int resource;

            switch (getItemViewType(position)) {
                case VIEW_ITEM_NORMAL:
                    resource = R.layout.ad_block_additional_filters_item;
                    AnalyticsLogger.logItemViewed(logTag, "newRowView: VIEW_ITEM_NORMAL");
                    break;
                case VIEW_ITEM_DISABLED:
                    resource = R.layout.ad_block_additional_filters_item_disabled;
                    AnalyticsLogger.logItemViewed(logTag, "newRowView: VIEW_ITEM_Disabled");
                    break;
                default:
                    AnalyticsLogger.logItemViewed(logTag, "newRowView: default");
                    resource = R.layout.ad_block_additional_filters_item;
                    break;
            }

            View view = inflater.inflate(resource, parent, false);

            holder.ruleContent = (TextView) view.findViewById(R.id.rule_content);

            view.setTag(holder);
            holder.ruleContent.setTag(holder);

            return view;
        }

        @Override
        public int getCount() {
            return filters.size();
        }

        @Override
        public Object getItem(int position) {
            return filters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        private static final int VIEW_ITEM_NORMAL = 0;

        private static final int VIEW_ITEM_DISABLED = 1;

        /**
         * Disabled filters return type 1 and enabled ones type 0; these are the values newRowView
         * switches on.
         */
        @Override
        public int getItemViewType(int position) {
            if (!filters.get(position).isEnabled()) {
                return VIEW_ITEM_DISABLED;
            }

            return VIEW_ITEM_NORMAL;
        }

        /**
         * Must equal the number of distinct values getItemViewType can return (0 and 1) so the
         * list recycles views per type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean getSwipEnableByPosition(int position) {
            // Every position can be swiped, so each row can open the menu.
            if(position % 2 == 0){
                return true;
            }
            return true;
        }
    }

    /**
     * Per-row cache of the text view plus the filter and position last bound to it in getView.
     */
    private static class ViewHolder {
        AdditionalFilter filter;
        int position;

        TextView ruleContent;
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating any
     * fraction; at density 2.0, 90 dp becomes 180 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void showlocalhtml(String html) {
        String fileBasePath = getFilesDir().toString();
        File f = new File(fileBasePath, "localization_html.html");
        String url = "file://" + fileBasePath + "/localization_html.html";
        try {
            if (!f.exists()) {
                LOG.error("file not exist!");
                f.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(f);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            try {
                bufferedWriter.write(html);
                bufferedWriter.flush();
            } finally {
                bufferedWriter.close();
            }
        } catch (IOException e) {
            // A write failure is only printed; the viewer is still started and shows whatever the
            // file already holds.
            e.printStackTrace();
        }
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "乐网");
        startActivity(intent);
    }
}
