/*
 * Provides two static lookups with no state. getActivity uses reflection on private framework
 * fields to find a running activity with a given class name. getAllChildren flattens a view tree
 * depth-first into a single list.
 */
package com.pelvitec.vpnui.util;

import android.app.Activity;
import android.app.Application;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitec.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ViewStack {
    private static final Logger logger = Logger.getLogger(ViewStack.class);

    public static Activity getActivity(Application app, String activityClsName) {
        Activity activity = null;
        if (app == null) {
            return activity;
        }
        // Last object read through reflection; becomes the result if it is an Activity
        Object current = null;
        try {
            // The chain goes from Application.mLoadedApk to its mActivityThread, then to that
            // thread's mActivities map of activity records. A missing field or a null anywhere
            // along the chain raises an exception, which ends the search with null.
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            current = mLoadedApkField.get(app);
            Field mActivityThreadField = current.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object activityThread = mActivityThreadField.get(current);
            current = activityThread;
            Field mActivitiesField = activityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Collection values = null;
            // The map is read as a HashMap first. If that cast throws ClassCastException, the same
            // field is read again as an ArrayMap.
            try {
                HashMap mActivities = (HashMap) mActivitiesField.get(activityThread);
                if (mActivities.values().size() == 0) {
                    return activity;
                }
                values = mActivities.values();
            } catch (ClassCastException e) {
                ArrayMap mActivities = (ArrayMap) mActivitiesField.get(activityThread);
                if (mActivities.values().size() == 0) {
                    return activity;
                }
                values = mActivities.values();
            }
            Object[] arrays = values.toArray();
            for (Object activityRecord : arrays) {
                Field activityField = activityRecord.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Object candidate = activityField.get(activityRecord);
                // Only an exact class-name match counts, so a subclass of the requested activity
                // is not found. The first matching record is used.
                if (candidate.getClass().getName().equals(activityClsName)) {
                    current = candidate;
                    break;
                }
            }
        } catch (Exception e) {
            if (Logger.isError()) {
                logger.debug(e.getMessage(), e);
            }
        } finally {
            // This block returns null whenever current is not an Activity. That overrides the
            // earlier returns inside try, so an empty map, no match and a caught exception all end
            // as null.
            if (current instanceof Activity) {
                activity = (Activity) current;
            } else {
                return null;
            }
        }
        return activity;
    }

    public static ArrayList<View> getAllChildren(View v) {
        ArrayList<View> allchildren = null;
        if (!(v instanceof ViewGroup)) {
            allchildren = new ArrayList<View>();
            allchildren.add(v);
            return allchildren;
        }
        allchildren = new ArrayList<View>();
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            // The group itself is added only before its first child, which gives pre-order: a
            // group G holding leaves A and B yields [G, A, B]. A group with no children yields an
            // empty list that does not include the group itself.
            if (i == 0)
                viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            allchildren.addAll(viewArrayList);
        }
        return allchildren;
    }
}
