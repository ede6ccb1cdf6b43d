/*
 * Static helpers for the package: byte-size text, app label and package lookups through
 * PackageManager, combining child states into a parent state, and finding a saved App by type.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvitec.util.Logger;

import java.util.List;

public class Utils {

    public static final String TAG = "profilingNprivacy";
    private static final Logger LOG = Logger.getLogger(Utils.class);
    
    

	/**
	 * Splits the bytes into M, K and B parts and omits zero parts, except that 0 prints as 0B. For
	 * example, 1050000 is 1025*1024+400, giving 1M 1K 400B, and 2048 gives 2K.
	 */
	public static String toString(int bytes) {
		
		StringBuilder sb = new StringBuilder();
		int b = bytes % 1024;
		int remain = bytes / 1024;
		int k = remain % 1024 ;
		int m = remain / 1024 % 1024;
		if(m != 0){
			sb.append(m).append("M");
		}
		if(k != 0){
			if(sb.length() != 0){
				sb.append(" ");
			}
			sb.append(k).append("K");
		}
		if(sb.length() == 0 || b != 0){
			if(sb.length() != 0){
				sb.append(" ");
			}
			sb.append(b).append("B");
		}
		return sb.toString();
	}


    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // A package the manager cannot find falls back to showing its package name.
            return packageName;
        }
        return pm.getApplicationLabel(ai).toString();
    }


    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException e) {
        }
        // Null when the package manager cannot find the package.
        return pi;
    }
    
    /**
     * Children that all share one state yield that state, any mismatch yields Ask, and no children
     * keeps the parent's old state. For example, Enabled, Enabled gives Enabled, and Enabled,
     * Disabled gives Ask.
     */
    public static State getTotalState(List<? extends StateAble> children, State oldParentState) {
        State totalState = null;
        if(!children.isEmpty()){
            for(StateAble stateAble:children){
                if(totalState == null){
                    totalState = stateAble.getState();
                    continue;
                }
                if(stateAble.getState() != totalState){
                    totalState = State.Ask;
                    break;
                }
            }
        }
        else {
            totalState = oldParentState;
        }
        return totalState;
    }

    /**
     * The saved app of this package in the list of the type; an unknown package throws, with a
     * message the screens show.
     */
    public static App getApp(TYPE type, String packageName) throws Exception {
        // Each call fetches the list from OCEngine again and scans it linearly.
        for (App app : AppMgr.getInstance(type).getApps()) {
            if (app.getName().equals(packageName)) {
                return app;
            }
        }
        throw new Exception("App of " + packageName + " is not found");
    }

}
