/*
 * Backs an expandable settings list with two kinds of content: group 0 carries an SSL interception
 * switch, and group 1 expands into one row per app with its own toggle. Group headers come from a
 * map keyed by group position. The group 0 switch calls ServiceAPIManager at once and notifies the
 * listener. App toggles only change the in-memory SSLApp objects and set a dirty flag. saveSSLApps
 * later sends the names of the enabled apps to the service, and only when something was toggled.
 */
package com.pelvitec.vpnui.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.SSLInterceptApps;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AdvancedProtectionChangedListener;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvancedProtectionListAdapter extends BaseExpandableListAdapter {

    private static final Logger LOG = Logger.getLogger(AdvancedProtectionListAdapter.class);
    private Context mContext;
    /**
     * Keys are group positions, expected to run from 0 to size minus 1, because getGroupCount
     * returns the map size and getGroupView reads element 0 of the list found at each position.
     * The first element is the title and an optional second one is the description.
     */
    private HashMap<Integer, List<String>> mGroupHeaderList;
    private List<SSLInterceptApps.SSLApp> mAppsList;
    /**
     * Set only when the user presses an app toggle; saveSSLApps reads it and leaves it as it is.
     */
    private boolean mIsDataDirty;
    private AdvancedProtectionChangedListener mAdvancedProtectionChangedListener;

    public AdvancedProtectionListAdapter(Context context, HashMap<Integer, List<String>> groupHeaderList,
            List<SSLInterceptApps.SSLApp> appsList, AdvancedProtectionChangedListener listener) {
        this.mContext = context;
        this.mGroupHeaderList = groupHeaderList;
        this.mAppsList = appsList;
        mIsDataDirty = false;
        mAdvancedProtectionChangedListener = listener;
    }

    /**
     * Swaps the list that getChild, getChildrenCount and saveSSLApps read; the dirty flag is not
     * touched.
     */
    public void setSSLApp(List<SSLInterceptApps.SSLApp> mAppsList) {
        this.mAppsList = mAppsList;
    }

    //Child implementation starts from here
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = null;
        // Only group 1 has children; every other group returns null here.
        switch (groupPosition) {
            case 1:
                obj = mAppsList.get(childPosition);
                break;
            default:
        }
        return obj;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        View childView = null;
        // Other groups return a null view; getChildrenCount reports zero children for them.
        if (1 == groupPosition) {
            LayoutInflater inflater = null;
            // A recycled row is reused as it is; a new one is inflated only when none is supplied.
            if (null == convertView) {
                inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.advanced_protection_setting_list_child_item, null);
            }

            final SSLInterceptApps.SSLApp app = (SSLInterceptApps.SSLApp)getChild(groupPosition, childPosition);
            ImageView imgView = (ImageView)convertView.findViewById(R.id.app_icon);

            TextView appNameTv = (TextView)convertView.findViewById(R.id.app_name);
            TextView appPackageNameTv = (TextView)convertView.findViewById(R.id.package_name);

            // Reset because a recycled row may have been hidden for an app whose package was not
            // found.
            convertView.setVisibility(View.VISIBLE);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo appInfo;
            try {
                // The app name is used as the package name. A missing package makes the row
                // INVISIBLE, so it keeps its space in the list rather than collapsing.
                appInfo = pm.getPackageInfo(app.getName(), 0);
                if (null != appInfo) {
                    imgView.setImageDrawable(appInfo.applicationInfo.loadIcon(pm));
                    appNameTv.setText(app.getTitle());
                    // Exception apps show a suffix after the package name, and their toggle is
                    // disabled below while still showing their enabled state.
                    if (app.isException()) {
                        appPackageNameTv.setText(appInfo.packageName
                                + mContext.getString(R.string.ssl_filter_app_is_exception));
                    } else {
                        appPackageNameTv.setText(appInfo.packageName);
                    }
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                convertView.setVisibility(View.INVISIBLE);
            }

            ToggleButton tgBtn = (ToggleButton)convertView.findViewById(R.id.switch_button);
            tgBtn.setEnabled(!app.isException());
            // setChecked runs before the new listener is set, so it can fire the listener left by
            // the row's previous app; the isPressed check below ignores that call.
            tgBtn.setChecked(app.isEnabled());
            // A fresh listener is attached on every bind so that the captured app always matches
            // the row currently shown.
            tgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Programmatic changes such as rebinding are not presses, so only a real
                        // user tap changes the app's state.
                        if (buttonView.isPressed()) {
                            LOG.debug("childposition: " + childPosition + ", OnChecked changed, app name: "
                                    + app.getName() + ", isEnabled: " + app.isEnabled() + ", isChecked: " + isChecked);
                            // Changes only the in-memory object; nothing reaches the service until
                            // saveSSLApps runs.
                            app.setEnabled(isChecked);
                            mIsDataDirty = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            LOG.debug("childposition: " + childPosition + ", app name: " + app.getName() + ", isEnabled: "
                    + app.isEnabled() + ", isException: " + app.isException());
            childView = convertView;
        }

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        switch (groupPosition) {
            case 1:
                if (null != mAppsList) {
                    count = mAppsList.size();
                }
                break;
            default:
        }
        return count;
    }

    //Group Implemetation starts here.
    @Override
    public Object getGroup(int groupPosition) {
        return mGroupHeaderList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupHeaderList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        List<String> headerItems = (List<String>)getGroup(groupPosition);
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.advanced_protection_setting_list_group, null);
        }

        //Set the item title
        String itemTitle = headerItems.get(0);
        TextView itemTitleTv = (TextView)convertView.findViewById(R.id.item_title_tv);
        itemTitleTv.setText(itemTitle);

        //Set the item description
        TextView itemDescTv = (TextView)convertView.findViewById(R.id.item_desc_tv);
        // The description is hidden with GONE when absent, so a recycled header never shows stale
        // text.
        if (headerItems.size() > 1) {
            itemDescTv.setText(headerItems.get(1));
            itemDescTv.setVisibility(View.VISIBLE);
        } else {
            itemDescTv.setVisibility(View.GONE);
        }

        //Initialize and add action to SSL switch.
        ToggleButton sslSwitchBtn = (ToggleButton)convertView.findViewById(R.id.advanced_protection_switch);
        if (0 == groupPosition) {
            try {
                // Shows on only when a certificate is installed and the service reports
                // interception as enabled; it is set before the listener, and the isPressed check
                // ignores it.
                sslSwitchBtn.setChecked(Utils.isCertInstalled()
                        && ServiceAPIManager.getInstance().sslInterceptEnabled());
                sslSwitchBtn.setVisibility(View.VISIBLE);
                sslSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isPressed()) {
                            try {
                                // The listener is told only after the service call succeeds; if
                                // the call throws, the listener is not notified.
                                ServiceAPIManager.getInstance().setSslIntercept(isChecked);
                                if ((null != mAdvancedProtectionChangedListener)) {
                                    mAdvancedProtectionChangedListener.onSwitchChanged(isChecked);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The service did not change, so the switch goes back to its
                                // previous state without calling the service again.
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(!isChecked);
                                buttonView.setOnCheckedChangeListener(this);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sslSwitchBtn.setVisibility(View.GONE);
        }

        //Expand/collapse icon process
        ImageView expandIcon = (ImageView)convertView.findViewById(R.id.expanded_collapsed_icon);
        // Only the expandable group 1 shows an expander icon; the close drawable marks the
        // expanded state.
        if (1 == groupPosition) {
            if (isExpanded) {
                expandIcon.setImageResource(R.drawable.expander_close_holo_light);
            } else {
                expandIcon.setImageResource(R.drawable.expander_open_holo_light);
            }
            expandIcon.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sends the full list of enabled app names in list order in one call, so an empty list is sent
     * if every app is off. Nothing is sent while the dirty flag is false, and a failing call is
     * only printed.
     */
    public void saveSSLApps() {
        LOG.debug("Enter saveSSLApps, dataDirty: " + mIsDataDirty);
        if (mIsDataDirty) {
            List<String> enabledApps = new ArrayList<String>();
            for (SSLInterceptApps.SSLApp ssApp: mAppsList) {
                if (!ssApp.isEnabled()) {
                    //Ignore disabled apps.
                    continue;
                }
                String name = ssApp.getName();
                LOG.debug("Enabled app: " + name);
                enabledApps.add(name);
            }
            try {
                ServiceAPIManager.getInstance().setSslEnabledApps(enabledApps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LOG.debug("Leaving saveSSLApps.");
    }

}
