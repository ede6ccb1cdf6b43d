/*
 * Shows a list of domains and keeps each listed domain marked as whitelisted in the service layer,
 * clearing the mark when a domain leaves the list. On create, the adapter is built on a pool
 * thread, loads the domains from ServiceAPIManager into a static list, and is then attached to a
 * swipeable list. Swipe-delete, tap-to-edit and the add action each change that static list on the
 * UI thread first, then send the matching state changes to ServiceAPIManager on a background
 * thread. The list, the dialog strings and the state codes are static so that the nested adapter
 * can share them with the activity.
 */
package com.pelvitec.vpnui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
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
import java.util.Iterator;
import java.util.List;

/**
 * Activity for the whitelist screen; it owns the list view and the help page, while the nested
 * adapter owns the shared entry list and the add dialog.
 */
public class AdBlockAdditionalSSLWhiteList extends SettingsBaseActivity {
    private SwipeMenuListView listView;
    private WhitelistAdapter adapter;
    /**
     * Text last accepted in the edit dialog; the background task started by that dialog reads it
     * to decide which domain to whitelist.
     */
    private String inputText = "";
    private String title = "";
    private String toggleText = "";
    public String className;
    private Context context;
    /**
     * Static so the static nested adapter's add dialog can read it, like the two labels below;
     * they are filled from resources in onCreate, so showAddDialog relies on onCreate having run
     * first.
     */
    private static String dialogTitle = "";
    private static String okLabel = "";
    private static String cancelLabel = "";

    /**
     * State code passed to setDomainSSLInfo to whitelist a domain; stateNone (0) clears it when a
     * domain is deleted or renamed.
     */
    private static int stateWhitelisted = 1;
    private static int stateNone = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_block_additional_filters);

        context = this;
        title = this.getString(R.string.menu_item_add_ssl_whitelist);
        toggleText = this.getString(R.string.toggle);
        dialogTitle = this.getString(R.string.enter_whitelist);
        okLabel = this.getString(R.string.button_ok);
        cancelLabel = this.getString(R.string.button_cancel);
        getToolbar(title, true);
        // Simple class name used as the tag for the analytics events this activity sends.
        className = this.getClass().getSimpleName();

        listView = (SwipeMenuListView) findViewById(R.id.additional_filters_list);
        listView.setDivider(null); // disable seperator line between list items


        // The adapter constructor calls ServiceAPIManager, so it is built off the UI thread; until
        // onPostExecute attaches it, adapter stays null and the list shows nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                adapter = new WhitelistAdapter(AdBlockAdditionalSSLWhiteList.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listView.setAdapter(adapter);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Each row gets exactly one swipe item, so the click listener below sees it as menu index
        // 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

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
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:                // delete
                        // The row is removed locally first so the list updates at once; the
                        // removed filter is kept so its domain can be un-whitelisted in the
                        // background.
                        final AdditionalFilter removed = WhitelistAdapter.adapterItems.remove(position);
                        adapter.notifyDataSetChanged();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // Exceptions are printed and swallowed, so the screen keeps
                                    // the removal whatever the service call does.
                                    ServiceAPIManager.getInstance().setDomainSSLInfo(removed.getContent(), stateNone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // Re-attaching the adapter after the service call makes the list
                                // rebuild its rows from the shared list.
                                listView.setAdapter(adapter);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // set MenuStateChangeListener
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // other setting
        listView.setCloseInterpolator(new BounceInterpolator());

        // item click opens the edit dialog
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(dialogTitle);
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                // The old domain is captured when the dialog opens; the OK handler and its
                // background task use it to clear the previous entry.
                final String content = WhitelistAdapter.adapterItems.get(position).getContent();
                input.setText(content);
                builder.setView(input);
                builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputText = input.getText().toString();
                        AnalyticsLogger.logContentSelected(className, "Adding filter: " + inputText);
                        final AdditionalFilter filter = new AdditionalFilter();
                        filter.setEnabled(true);
                        filter.setContent(input.getText().toString());
                        // checked before the list is changed, so the edited entry itself does not count
                        final boolean isDuplicate = !inputText.equals(content) && WhitelistAdapter.containsFilter(filter);
                        // There are three outcomes: blank input deletes the row; new or unchanged
                        // text replaces the row's domain; text matching another row deletes this
                        // row, since that domain is already listed. For example, editing a.com to
                        // b.com while b.com is listed removes the a.com row and leaves one b.com.
                        if (inputText.trim().isEmpty()) {
                            WhitelistAdapter.adapterItems.remove(position);
                        } else if (!isDuplicate) {
                            WhitelistAdapter.adapterItems.get(position).setContent(inputText);
                        } else {
                            WhitelistAdapter.adapterItems.remove(position);
                        }
                        adapter.notifyDataSetChanged();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // The service is skipped only when the old content is exactly
                                    // the literal mFilterURLText. Otherwise the old domain is
                                    // cleared first and the new one set after it, so editing a.com
                                    // to a.com sends 0 then 1 and the domain ends up whitelisted.
                                    if (content == null || !content.equals("mFilterURLText")) {
                                        ServiceAPIManager.getInstance().setDomainSSLInfo(content, stateNone);
                                        // Blank or duplicate edits only clear the old domain; a
                                        // duplicate's domain is already whitelisted through its
                                        // own row.
                                        if (!inputText.trim().isEmpty() && !isDuplicate)
                                            ServiceAPIManager.getInstance().setDomainSSLInfo(inputText, stateWhitelisted);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                listView.setAdapter(adapter);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logContentSelected(className, "cancel_adding_filter_dialog");
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onResume() {
        // The preference flag makes the help page open by itself only on a resume that finds the
        // flag unset; after that, the about menu item reaches it.
        boolean showDialog = !Z7Prefs.getDomainWhitelistDialogShown(this);
        if (showDialog) {
            showWhitelistHelp();
            // Set help shown flag
            Z7Prefs.setDomainWhitelistDialogShown(this, true);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds the items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ssl_whitelist, menu);
        return true;
    }

    /**
     * Invoked when a menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsLogger.logContentSelected(className, "onOptionsItemSelected, android.R.id.home");
                onBackPressed();
                break;
            case R.id.about:
                AnalyticsLogger.logContentSelected(className, "onOptionsItemSelected, R.id.about");
                showWhitelistHelp();
                break;
            case R.id.action_save:
                AnalyticsLogger.logContentSelected(className, "onOptionsItemSelected, R.id.action_save");
                // The adapter is null until the background load finishes, so tapping the add
                // action earlier does nothing.
                if (adapter != null)
                    adapter.showAddDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items return true to consume the selection; unhandled ones go to the superclass.
        return true;
    }

    private void showWhitelistHelp() {
        showlocalhtml(getString(R.string.domain_whitelist_html));
    }

    private int dpToPx(int dp) {
        // Converts density-independent pixels to pixels for the current screen, truncating the
        // result; for example, 50 dp at a density of 2.0 gives 100 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Writes the given HTML into a fixed file in the app's private files directory, then opens it
     * in WebViewActivity through a file URL.
     */
    public void showlocalhtml(String html) {
        String path = getFilesDir().toString();
        File htmlFile = new File(path, "localization_html.html");
        // Built from the same directory and name as htmlFile so the web view loads the file just
        // written.
        String url = "file://" + path + "/localization_html.html";
        try {
            if (!htmlFile.exists()) {
                LOG.error("file not exist!");
                htmlFile.createNewFile();
            }

            // FileOutputStream truncates the existing file, so each call replaces the previous
            // page instead of appending to it.
            FileOutputStream fos = new FileOutputStream(htmlFile);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
            try {
                out.write(html);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when write or flush throws; the
                // outer catch then prints the error.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Started even if writing failed, in which case the web view shows whatever the file held
        // before.
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", "乐网");
        startActivity(i);
    }

    /**
     * Per-row view cache, stored as the row view's tag so a recycled row finds its TextView
     * without another lookup.
     */
    private static class ItemHolder {
        int position;
        AdditionalFilter filter;
        TextView contentText;
    }

    /**
     * Adapter over the shared static entry list; it turns service data into filters, checks for
     * duplicates, runs the add dialog and picks a layout per entry state.
     */
    private static class WhitelistAdapter extends BaseSwipListAdapter {
        private Context context;
        /**
         * Static so the activity's delete and edit handlers can change it directly; each new
         * adapter replaces it with fresh service data.
         */
        private static List<AdditionalFilter> adapterItems = new ArrayList<AdditionalFilter>();
        private LayoutInflater inflater;
        private String logTag;


        WhitelistAdapter(Context context) {
            this.context = context;
            try {
                // If loading throws, the previous static list is kept: empty on first use, or the
                // entries from an earlier adapter.
                adapterItems = convertToFilters(ServiceAPIManager.getInstance().getDomainSSLInfo());
            } catch (Exception ex) {
                if (Logger.isError()) {
                    LOG.error("Failed to loadAdditionalFilters", ex);
                }
            }

            this.inflater = LayoutInflater.from(context);
            logTag = getClass().getSimpleName();
        }

        /**
         * Converts Domain SSL Info entries to Additional Filters.
         */
        private List<AdditionalFilter> convertToFilters(DomainSSLInfo[] infos) {
            // A null array gives an empty list.
            if (infos == null) {
                return new ArrayList<AdditionalFilter>();
            } else {
                List<AdditionalFilter> fList = new ArrayList<AdditionalFilter>();
                for (DomainSSLInfo i : infos) {
                    AdditionalFilter f = new AdditionalFilter();
                    f.setContent(i.domain);
                    // Every loaded entry is enabled, so loaded rows all use the normal view type
                    // and pass the enabled comparison in containsFilter.
                    f.setEnabled(true);
                    fList.add(f);
                }
                return fList;
            }
        }


        /**
         * Check if the filter already exists in the list
         *
         * @param filter the filter to look for
         * @return true if an entry with the same content and enabled state exists
         */
        static boolean containsFilter(AdditionalFilter filter) {
            if (adapterItems != null) {
                Iterator<AdditionalFilter> iter = adapterItems.iterator();
                while (iter.hasNext()) {
                    AdditionalFilter comp = iter.next();
                    // The match is exact and case-sensitive on content, plus an equal enabled
                    // state; null content never matches, and "A.com" and "a.com" count as
                    // different domains.
                    if (comp.getContent() != null &&
                            filter.getContent() != null &&
                            comp.getContent().equals(filter.getContent()) &&
                            comp.isEnabled() == filter.isEnabled()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Called to present a pop-up window to add a new white list domain.
         */
        void showAddDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(dialogTitle);
            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            input.setHint(R.string.domain_white_list_hint);
            builder.setView(input);
            builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final AdditionalFilter filter = new AdditionalFilter();
                    filter.setEnabled(true);
                    filter.setContent(input.getText().toString());
                    // A duplicate is dropped without a message; only new text is appended, sent to
                    // the service and logged.
                    if (!containsFilter(filter)) {
                        adapterItems.add(filter);
                        notifyDataSetChanged();

                        // Called with the index of the appended entry; the hook has an empty body
                        // here.
                        onItemInserted(adapterItems.size() - 1);

                        // The text is copied to a final local so the background task sends the
                        // same domain that was added to the list.
                        final String text = input.getText().toString();
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    ServiceAPIManager.getInstance().setDomainSSLInfo(text, stateWhitelisted);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {

                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        AnalyticsLogger.logContentSelected(logTag, "add_filter: " + filter.getContent());
                    }

                }
            });
            builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logContentSelected(logTag, "cancel_filter_dialog");
                    dialog.cancel();
                }
            });
            builder.show();
        }

        /**
         * {@inheritDoc}.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ItemHolder holder;
            // A null convertView means there is no recycled row; otherwise the holder tagged in
            // newRowView is reused and rebound to this position's entry.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = newRowView(holder, position, parent);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            AdditionalFilter rowItem = adapterItems.get(position);
            holder.filter = rowItem;
            holder.position = position;
            holder.contentText.setText(rowItem.getContent());

            return convertView;
        }

        /**
         * Creates a new view to be returned by {@link #getView(int, View, ViewGroup)}.
         */
        private View newRowView(ItemHolder holder, int position,
                                final ViewGroup parent) {
            int layoutId = R.layout.ad_block_additional_filters_item; //ad_block_additional_filters_item.xml

            // The layout follows the entry's view type: enabled entries keep the normal layout,
            // and disabled ones get the disabled layout.
            switch (getItemViewType(position)) {
                case VIEW_ITEM_NORMAL:
                    AnalyticsLogger.logItemViewed(logTag, "newRowView, VIEW_ITEM_NORMAL");
                    break;
                case VIEW_ITEM_Disabled:
                    AnalyticsLogger.logItemViewed(logTag, "newRowView, VIEW_ITEM_Disabled");
                    layoutId = R.layout.ad_block_additional_filters_item_disabled; //ad_block_additional_filters_item_disabled.xml
                    break;
                default:
                    AnalyticsLogger.logItemViewed(logTag, "newRowView, default");
            }

            // Inflated with the parent for its layout params but not attached, because ListView
            // attaches rows itself.
            final View resultView = inflater.inflate(layoutId, parent, false);
            holder.contentText = (TextView) resultView.findViewById(R.id.rule_content);

            // Tag the holder for later optimizations
            resultView.setTag(holder);
            // The TextView carries the same holder so code that has only that view can reach the
            // row's entry and position.
            holder.contentText.setTag(holder);

            return resultView;
        }

        @Override
        public int getCount() {
            return adapterItems.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an entry's id changes when an earlier row is deleted.
            return position;
        }

        public void onItemInserted(int pos) {
        }

        /** Two view types: enabled and disabled rule */
        public static final int VIEW_ITEM_NORMAL = 0;
        public static final int VIEW_ITEM_Disabled = 1;

        /** Two view types: enabled and disabled rule */
        @Override
        public int getItemViewType(int position) {
            // Returns only 0 or 1, which keeps every type below the count of 2 reported by
            // getViewTypeCount.
            return adapterItems.get(position).isEnabled() ? VIEW_ITEM_NORMAL : VIEW_ITEM_Disabled;
        }

        /**
         * type count
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean getSwipEnableByPosition(int position) {
            // Every row can be swiped to reveal the delete item.
            return true;
        }
    }
}
