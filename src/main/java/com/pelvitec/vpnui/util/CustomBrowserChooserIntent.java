/*
 * Opens a link intent in one of an allowed set of browsers. start asks the package manager which
 * activities handle the intent's action and data, keeps those whose package is on the accepted
 * list, sorts them by visible label and shows a chooser limited to them. When none qualify,
 * forceLoadBrowser tries to launch the intent directly in any installed accepted package. Only if
 * that also finds nothing does start show a plain system chooser for a copy of the intent.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CustomBrowserChooserIntent {

    private static final Logger logger = Logger.getLogger(CustomBrowserChooserIntent.class);

    public static void start(Context context, PackageManager packageManager, Intent intent, String title, List<String> acceptedBrowsers) {
        // Only the action and data are copied, so the query matches on those alone and ignores any
        // package, component or extras the caller set.
        Intent i = new Intent(intent.getAction());
        i.setData(intent.getData());

        List<ResolveInfo> list = packageManager.queryIntentActivities(i, 0);
        List<HashMap<String, String>> browserList = new ArrayList();

        for (ResolveInfo resolveInfo : list) {

            // A resolve entry with no activityInfo, or one from a package not on the accepted
            // list, is skipped and never offered.
            if (resolveInfo.activityInfo == null || !acceptedBrowsers.contains(resolveInfo.activityInfo.packageName)) {
                logger.finetrace("Skipping browser package: " + (resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null));
            } else {
                logger.finetrace("Adding browser package: " + resolveInfo.activityInfo.packageName);

                HashMap<String, String> item = new HashMap();
                item.put("packageName", resolveInfo.activityInfo.packageName);
                item.put("className", resolveInfo.activityInfo.name);
                // The label is what the user sees and what the later sort compares.
                item.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(packageManager)));

                browserList.add(item);
            }
        }


        if (browserList.isEmpty()) {
            logger.warn("No acceptable browsers found");
            if (forceLoadBrowser(context, packageManager, acceptedBrowsers, intent)) {
                //Do nothing. Browser force loaded
            } else {
                //Couldn't force load a browser. Fall back to the system chooser
                logger.warn("Could not force load the browser");
                // A copy is used so the caller's intent keeps whatever package and class it
                // already had.
                Intent clone = (Intent) intent.clone();
                clone.setPackage("");
                clone.setClassName("", "");
                Intent chooser = Intent.createChooser(clone, title);
                context.startActivity(chooser);
            }
            return;
        }


        // Sorting by label decides which browser becomes the chooser's main target at the end.
        Collections.sort(browserList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareBySimpleName((HashMap) o1, (HashMap) o2);
            }

            public int compareBySimpleName(HashMap<String, String> m1, HashMap<String, String> m2) {
                return m1.get("simpleName").compareTo(m2.get("simpleName"));
            }

        });

        List<Intent> browserIntents = new ArrayList();
        for (HashMap<String, String> item : browserList) {
            // Each copy is pinned to both package and activity class, so picking an entry opens
            // exactly that activity.
            Intent clone = (Intent) intent.clone();
            clone.setPackage((String) item.get("packageName"));
            clone.setClassName((String) item.get("packageName"), (String) item.get("className"));
            browserIntents.add(clone);
        }
        logger.finetrace("Start custom chooser intent");

        // The first sorted entry becomes the chooser's target and is removed so it is not listed
        // twice. The rest go in as initial intents. Example: labels Zeta and Alpha sort to Alpha,
        // Zeta, so Alpha is the target and Zeta the one extra entry.
        Intent chooser = Intent.createChooser(browserIntents.get(0), title);
        browserIntents.remove(0);
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", browserIntents.toArray(new Parcelable[browserIntents.size()]));
        context.startActivity(chooser);
    }

    /**
     * Walks every installed package. For each one on the accepted list, it sets that package on
     * the caller's own intent and starts it. It returns true once at least one was started, so two
     * accepted packages installed mean two launches.
     */
    private static boolean forceLoadBrowser(Context context, PackageManager packageManager, List<String> acceptedBrowsers, Intent intent) {
        logger.debug("Try force loading browser");
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        boolean loadedBrowser = false;

        for (PackageInfo packageInfo: packages) {
            String packageName = packageInfo.applicationInfo.packageName;

            if (acceptedBrowsers.contains(packageName)) {
                logger.debug("Force loading: " + packageName);
                intent.setPackage(packageName);
                context.startActivity(intent);
                loadedBrowser = true;
            }
        }

        return loadedBrowser;
    }
}
