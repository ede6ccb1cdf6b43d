/*
 * Lists installed apps that can use the network for a profiling or privacy TYPE, with a menu
 * switch that turns the TYPE on or off. reloadAppList starts an AppLoadTask on every resume, on a
 * new intent and after a reset. The static helpers find internet-capable packages, pair them with
 * saved apps and attach last-day traffic figures. onNewIntent rereads the type before reloading,
 * so the same screen can switch between types.
 */
package com.pelvitec.vpnui.profilingNprivacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppListActivity extends BaseActivity {
    static final Logger logger = Logger.getLogger(AppListActivity.class);

    /**
     * CLEAR_TOP removes any activities above an existing instance of this screen in the task.
     */
    public static void start(Context context, TYPE type) {
        Intent intent = new Intent(context, AppListActivity.class);
        intent.putExtra("Type", type.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    List<App> apps;
    AppListAdapter adapter;
    ListView listView;
    ProgressBar progressBar;
    TYPE type;

    // Pairs each installed package with its saved app; unknown packages are saved as new apps, except for Privacy.
    static List<AppItem> mergeApps(AppListActivity activity, List packages, List savedApps) throws Exception {
        logger.info("App size from saving:" + savedApps.size());
        List<AppItem> items = new ArrayList<AppItem>(packages.size());
        // Nested scan: each package is compared by name with every saved app, and the first match
        // wins. Saved apps whose package is not in the list are left out of the result.
        for (PackageInfo info : (List<PackageInfo>) packages) {
            AppItem item = new AppItem();
            item.packageInfo = info;
            String packageName = info.applicationInfo.packageName;
            for (App app : (List<App>) savedApps) {
                if (packageName.equals(app.getName())) {
                    item.app = app;
                    break;
                }
            }
            if (item.app == null) {
                // Privacy lists only apps already saved, so unmatched packages are skipped and the
                // result can be shorter than packages. Other types create an App named after the
                // package and save it.
                if (activity.type == TYPE.Privacy) {
                    continue;
                }
                item.app = new App();
                item.app.setName(packageName);
                logger.info("Add new app to " + activity.type + " " + packageName);
                // A failed save throws out of mergeApps and ends the whole merge.
                com.pelvitec.app.AppService.getInstance().saveApp(activity.type, item.app);
            }
            items.add(item);
        }
        return items;
    }

    private void readTypeFromIntent(Intent intent) {
        type = TYPE.valueOf(intent.getStringExtra("Type"));
        applyTitleForType(type);
    }

    static void loadTrafficInfo(List items) {
        logger.debug("start getAppsTrafficInfo");
        // The window is the 86,400,000 ms (24 hours) before now. Every item must already have app
        // set, as mergeApps ensures. If the fetch throws, the loop is skipped and no byte counts
        // change.
        long end = System.currentTimeMillis();
        try {
            Map<String, Integer> traffic = com.pelvitec.app.AppService.getInstance()
                    .getAppsTrafficInfo(end - 86400000L, end);
            for (AppItem item : (List<AppItem>) items) {
                Integer bytes = traffic.get(item.app.getName());
                if (bytes == null) {
                    item.app.setBytes(0);
                    logger.warn("not find app:" + item.app.getName() + " from getAppsTrafficInfo");
                } else {
                    item.app.setBytes(bytes);
                }
                logger.debug("getApps: app:" + item.app.getName() + ",byte:" + item.app.getBytes());
            }
        } catch (Exception e) {
            logger.error("Error in getApps:getAppsTrafficInfo", e);
        }
    }

    private void reloadAppList() {
        // Loading runs inside AppLoadTask rather than on this thread, and each call starts a new
        // task.
        new AppLoadTask(this).execute(new Object[] {null});
    }

    // Installed packages, other than this one, that hold the INTERNET permission.
    static List<PackageInfo> getInternetPackages(AppListActivity activity) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        // getInstalledPackages(0) carries no permission details, so INTERNET is checked per
        // package with checkPermission. This app's own package is excluded.
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
            if (!info.packageName.equals(activity.getPackageName()) && activity.getPackageManager()
                    .checkPermission("android.permission.INTERNET", info.packageName) == PackageManager.PERMISSION_GRANTED) {
                packages.add(info);
            }
        }
        return packages;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profiling_activity_apps);

        readTypeFromIntent(getIntent());

        listView = (ListView)findViewById(R.id.listViewPackages);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        setButtonClickListener(R.id.ok, new AppListOkListener(this));
        setButtonClickListener(R.id.return_, new AppListReturnListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Privacy and profiling use different menu resources, and each must contain the ppswitch
        // item used below.
        if (type == TYPE.Privacy) {
            getMenuInflater().inflate(R.menu.menu_advanced_safe_browsing, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_profiling_privacy, menu);
        }

        Switch ppSwitch = (Switch) (menu.findItem(R.id.ppswitch).getActionView());
        // If reading the state fails, the switch keeps its default and a toast says so. The
        // listener is attached after setChecked, so setting the initial state does not fire it.
        try {
            ppSwitch.setChecked(com.pelvitec.app.AppService.getInstance().isEnabled(type));
        } catch (Exception e) {
            Toast.makeText(AppListActivity.this, "Failed to check the switch state", Toast.LENGTH_LONG).show();
        }
        ppSwitch.setOnCheckedChangeListener(new AppSwitchListener(AppListActivity.this, ppSwitch));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTypeFromIntent(intent);
        reloadAppList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.resetapp:
                try {
                    // resetapp resets the Privacy apps and then reloads the list. On failure the
                    // list is left as it was.
                    com.pelvitec.app.AppService.getInstance().resetApps(TYPE.Privacy);
                    reloadAppList();
                } catch (Exception e) {
                    logger.error("Error in resetApps", e);
                    Toast.makeText(AppListActivity.this, "Failed to reset apps", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, not only when the activity is created.
        reloadAppList();
    }
}
