/*
 * Holds one installed app's label and per-app flags for ad blocking, firewall on Wi-Fi and mobile,
 * snooze, bypass and HTTPS filtering. It fills them from two sources: rows of the engine's app
 * content provider and the ad-block lists returned by ServiceAPIManager. getAllApps builds one
 * model per installed-app row with the nested builder, then sets the remaining flags through
 * setters. updateBlockStatus re-reads the flags of one existing model in place. The class is
 * annotated for Parceler, whose wrapper creates instances with the no-argument constructor and
 * reads and writes the package-private fields directly.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvitec.asimov.ocengine.EngineContentProvider;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

/**
 * Basic app model with user-flow related flags
 */
@Parcel
public class AppManageViewModel {
    private final static Logger logger = Logger.getLogger(AppManageViewModel.class);
    String packageName;
    /**
     * Starts as an empty string, but the builder constructor overwrites it with the label, which
     * may be null.
     */
    String title = "";
    
    /**
     * Neither the builder nor the providers set this; getVersionCode fills it lazily and caches
     * it.
     */
    String versionCode;
    boolean isBlocked = false;
    boolean isBlockForbidden = false;
    boolean isBlockPreferred = false;
    boolean hasAdNetworks = false;
	boolean isSSLRequired = false;
	boolean isFirewallWifiEnabled = false;
	boolean isSnoozeEnabled = false;
    /**
     * Filled from the builder's isHiddenSystemApp setting.
     */
    boolean isSystemApp = false;
    boolean isFirewallMobileEnabled = false;
	boolean isFirewallBypassed = false;
	boolean isSnoozeBypassed = false;
	/**
	 * Set only through the builder, and getAllApps leaves it null.
	 */
	String bypassReason;
    
    
    /**
     * Parceler's read path creates instances through this constructor and then assigns every
     * field, so all the defaults above are overwritten on unparceling.
     */
    @ParcelConstructor
    AppManageViewModel () {
        
    }

    /**
     * Reachable only through AppViewModelBuilder.build; it copies each builder setting and leaves
     * versionCode null.
     */
    private AppManageViewModel(AppViewModelBuilder builder) {
        this.packageName = builder.packageName;
        this.title = builder.appLabel;
        this.isBlocked = builder.isBlocked;
        this.isBlockForbidden = builder.isBlockForbidden;
        this.isBlockPreferred = builder.isBlockPreferred;
        this.hasAdNetworks = builder.hasAdNetworks;
        this.isSSLRequired = builder.isSSLRequired;
        this.bypassReason = builder.bypassReason;
        this.isFirewallWifiEnabled = builder.isFirewallWifiEnabled;
        this.isFirewallMobileEnabled = builder.isFirewallMobileEnabled;
        this.isSnoozeEnabled = builder.isSnoozeEnabled;
        this.isSystemApp = builder.isHiddenSystemApp;
        this.isFirewallBypassed = builder.isFirewallBypassed;
        this.isSnoozeBypassed = builder.isSnoozeBypassed;

    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        // Requires an exact class match, so a subclass instance is never equal to a base instance.
        if (getClass() != obj.getClass())
            return false;

        AppManageViewModel other = (AppManageViewModel) obj;
        // Equal only when every stored field matches, with strings compared by TextUtils.equals so
        // two nulls count as equal. Because versionCode is compared too, a model whose version has
        // been looked up differs from an otherwise identical one that has not.
        return !(!TextUtils.equals(packageName, other.packageName) ||
                !TextUtils.equals(title, other.title) ||
                !TextUtils.equals(versionCode, other.versionCode) ||
                isBlocked != other.isBlocked ||
                isBlockForbidden != other.isBlockForbidden ||
                isBlockPreferred != other.isBlockPreferred ||
                hasAdNetworks != other.hasAdNetworks ||
                isSSLRequired != other.isSSLRequired ||
                isFirewallWifiEnabled != other.isFirewallWifiEnabled ||
                isFirewallMobileEnabled != other.isFirewallMobileEnabled ||
                isSnoozeEnabled != other.isSnoozeEnabled ||
                isSystemApp != other.isSystemApp ||
                isFirewallBypassed != other.isFirewallBypassed ||
                isSnoozeBypassed != other.isSnoozeBypassed ||
                !TextUtils.equals(bypassReason, other.bypassReason));

    }
    
    public String getTitle(){
    	return title;
    }
    public String getPackageName(){
    	return packageName;
    }
    public boolean getIsBlocked(){
    	return isBlocked;
    }
    public void setIsBlocked(boolean isBlocked){
        this.isBlocked = isBlocked;
    }
    public boolean getIsBlockForbidden(){
    	return isBlockForbidden;
    }
    public void setIsBlockForbidden(boolean isBlockForbidden){
        this.isBlockForbidden = isBlockForbidden;
    }
    
    public boolean getisBlockPreferred(){
    	return isBlockPreferred;
    }

	public boolean isHasAdNetworks() {
		return hasAdNetworks;
	}
	public void setHasAdNetworks(boolean hasAdNetworks){
		this.hasAdNetworks = hasAdNetworks;
	}

	public boolean isSSLRequired() {
		return isSSLRequired;
	}
	
	public void setSSLRequired(boolean sslRequired) {
		this.isSSLRequired = sslRequired;
	}
	
	public boolean getIsSystemApp() {
		return isSystemApp;
	}

	public void setIsSystemApp(boolean isHiddenSystemApp) {
		this.isSystemApp = isHiddenSystemApp;
	}


	public boolean getIsFirewallBypased() {
		return isFirewallBypassed;
	}


	public void setIsFirewallBypased(boolean bypassed) {
		this.isFirewallBypassed = bypassed;
	}
	
	public boolean getIsSnoozeBypased() {
		return isSnoozeBypassed;
	}

	public void setIsSnoozeBypased(boolean bypassed) {
		this.isSnoozeBypassed = bypassed;
	}

	/**
	 * Shows only packageName and the ad-block, SSL and bypass flags; title, version, system-app,
	 * firewall, snooze-enabled and bypassReason values are left out.
	 */
	@Override
	public String toString() {
		return "packageName: " + packageName + "\nisBlocked: " + isBlocked + "\nisBlockForbidden: "
                + isBlockForbidden + "\nisBlockPreferred: " + isBlockPreferred + "\nisHasAdNetworks: " + hasAdNetworks
                + "\nisSSLRequired: " + isSSLRequired + "\nisFirewallBypassed: " + isFirewallBypassed
                + "\nisSnoozeBypassed: " + isSnoozeBypassed;
	}


	public boolean getIsFirewallWifiEnabled() {
		return isFirewallWifiEnabled;
	}
	
	public void setIsFirewallWifiEnabled(boolean isFirewallWifiEnabled){
		this.isFirewallWifiEnabled = isFirewallWifiEnabled;
	}

	public boolean getIsFirewallMobileEnabled(){
		return isFirewallMobileEnabled;
	}
	
	public void setIsFirewallMobileEnabled(boolean isFirewallMobileEnabled){
		this.isFirewallMobileEnabled = isFirewallMobileEnabled;
	}
	
	public boolean getIsSnoozeEnabled() {
		return isSnoozeEnabled;
	}
	public void setIsSnoozeEnabled(boolean isSnoozeEnabled){
		this.isSnoozeEnabled = isSnoozeEnabled;
	}
	/**
	 * Looks up the installed package's versionName once and caches it in versionCode. If the
	 * package is not found, the stack trace is printed and an empty string is cached, so later
	 * calls return "" without asking the package manager again.
	 */
	public String getVersionCode(PackageManager packageManager) {
	    if (versionCode == null) {
	        String res ="";
	        try {
            res = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	        versionCode = res;
	    }
        return versionCode;
    }

    /**
     * Returns one model per installed-app row of the engine's app provider, ordered by label
     * ascending, with its flags filled. The list is never null. Any exception is logged and ends
     * the scan, and the models built so far are returned.
     */
    public static List<AppManageViewModel> getAllApps(Context context) {
        List<AppManageViewModel> res = new ArrayList<>();
        Cursor cursor = null;
        try {
            // This column order fixes the indexes used below: 0 is name, 1 is label, 2 is the
            // ad-network flag, and 3 to 7 are the pkt_block columns in the listed order.
            String[] projection={
                    "name",
                    "label",
                    "adnetworkfound",
                    "pkt_block_firewall_wifi",
                    "pkt_block_firewall_mobile",
                    "pkt_block_snooze",
                    "pkt_block_firewall_bypass",
                    "pkt_block_snooze_bypass"
            };
            cursor = context.getContentResolver().query(
                    EngineContentProvider.CONTENT_APP_URI,
                    projection,
                    "installed=1",
                    null,
                    "label ASC"
            );
            // Both lists are fetched once before the loop and reused for every row.
            List<String> adBlockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
            List<String> adBlockForbiddenApps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
            // When the query returns a null cursor the loop runs zero times and an empty list is
            // returned.
            while (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(0);
            	// A row named "DNS service" is skipped, so it never reaches the list.
            	if (packageName.equals("DNS service")) {
            		logger.finetrace("Skipping DNS dummy app");
                    continue;
                }
                String appLabel = cursor.getString(1);
                // Only a stored value of exactly 1 counts as true; 0, 2 or any other number gives
                // false.
                boolean hasAdNetworks = cursor.getInt(2) == 1;
                AppViewModelBuilder builder = new AppViewModelBuilder(packageName, appLabel)
                        .hasAdNetworks(hasAdNetworks);
                // The builder sets package, label and the ad-network flag. Firewall, snooze and
                // bypass flags are set through setters afterwards, while isSystemApp and
                // isBlockPreferred stay false.
                AppManageViewModel viewModel = builder.build();
                boolean isFirewallWifiEnabled = cursor.getInt(3) == 1;
                viewModel.setIsFirewallWifiEnabled(isFirewallWifiEnabled);
                boolean isFirewallMobileEnabled = cursor.getInt(4) == 1;
                viewModel.setIsFirewallMobileEnabled(isFirewallMobileEnabled);
                boolean isSnoozeEnabled = cursor.getInt(5) == 1;
                viewModel.setIsSnoozeEnabled(isSnoozeEnabled);
                boolean isFirewallBypassed = cursor.getInt(6) == 1;
                viewModel.setIsFirewallBypased(isFirewallBypassed);
                boolean isSnoozeBypassed = cursor.getInt(7) == 1;
                viewModel.setIsSnoozeBypased(isSnoozeBypassed);
                
				// Whether HTTPS filtering is needed is computed per package by Utils, not read
				// from the cursor.
				viewModel.setSSLRequired(
                        Utils.isHTTPSFilteringRequired(viewModel.getPackageName())
                );
                // Both block flags come from an exact package-name match against the lists fetched
                // before the loop.
                viewModel.setIsBlocked(adBlockedApps.contains(viewModel.getPackageName()));
                viewModel.setIsBlockForbidden(adBlockForbiddenApps.contains(viewModel.getPackageName()));
                logger.finetrace("appManageViewModel: " + viewModel);
                res.add(viewModel);
            }
            return res;
        } catch (Exception e) {
            logger.error("Error getting app", e);
            return res;
        } finally {
            // Runs on every path, including the normal return and the exception return, so the
            // cursor is always released.
            if (cursor != null)
                cursor.close();
        }
    }
    
    /**
     * Refreshes one existing model's firewall, snooze and bypass flags from the packet-block
     * provider row with the same package name. It then refreshes the model's ad-block flags from
     * ServiceAPIManager. It changes the passed object and returns nothing.
     */
    public static void updateBlockStatus(Context context, AppManageViewModel viewModel) {
    	
    	logger.debug("updateBlockStatus appName: " + viewModel.getPackageName());
        // Indexes 0 to 4 below follow this order.
        String[] projection={
                "pkt_block_firewall_wifi",
                "pkt_block_firewall_mobile",
                "pkt_block_snooze",
                "pkt_block_firewall_bypass",
                "pkt_block_snooze_bypass"
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    AppPackageProvider.CONTENT_APP_PKTBLOCK,
                    projection,
                    "name=?",
                    new String[] {viewModel.getPackageName()},
                    null
            );
            // Only the first matching row is used. With no row, the five flags keep their previous
            // values while the ad-block flags are still refreshed.
            if (cursor.moveToNext()) {
                boolean isFirewallWifiEnabled = cursor.getInt(0) == 1;
                viewModel.setIsFirewallWifiEnabled(isFirewallWifiEnabled);
                boolean isFirewallMobileEnabled = cursor.getInt(1) == 1;
                viewModel.setIsFirewallMobileEnabled(isFirewallMobileEnabled);
                boolean isSnoozeEnabled = cursor.getInt(2) == 1;
                viewModel.setIsSnoozeEnabled(isSnoozeEnabled);
                boolean isFirewallBypassed = cursor.getInt(3) == 1;
                viewModel.setIsFirewallBypased(isFirewallBypassed);
                boolean isSnoozeBypassed = cursor.getInt(4) == 1;
                viewModel.setIsSnoozeBypased(isSnoozeBypassed);
            }
            // Unlike getAllApps, the lists are fetched again on each call.
            viewModel.setIsBlocked(ServiceAPIManager.getInstance().getAdBlockedApps()
                    .contains(viewModel.getPackageName()));
            viewModel.setIsBlockForbidden(ServiceAPIManager.getInstance().getAdBlockForbiddenApps()
                    .contains(viewModel.getPackageName()));
        } catch (Exception e) {
            // An exception part way through is only logged and leaves the model with whichever
            // flags were set before it.
            logger.error("query with exception: " + e);
        } finally {
           
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Collects values for the private constructor. Package name and label are fixed when the
     * builder is created, and every other setting stays false or null until its method is called.
     * Each method returns the builder so calls can be chained.
     */
    public static class AppViewModelBuilder {
        private final String packageName;
        private final String appLabel;
        private boolean isBlocked;
        private boolean isBlockForbidden;
        private boolean isBlockPreferred;
        private boolean hasAdNetworks;
        private boolean isSSLRequired;
        private String bypassReason;
        private boolean isFirewallWifiEnabled;
        private boolean isSnoozeEnabled;
        private boolean isFirewallMobileEnabled;
        private boolean isHiddenSystemApp;
        private boolean isFirewallBypassed;
        private boolean isSnoozeBypassed;

        public AppViewModelBuilder(String packageName, String appLabel) {
            this.packageName = packageName;
            this.appLabel = appLabel;
        }

        public AppViewModelBuilder isBlocked(boolean isBlocked) {
            this.isBlocked = isBlocked;
            return this;
        }

        public AppViewModelBuilder isBlockForbidden(boolean isBlockForbidden) {
            this.isBlockForbidden = isBlockForbidden;
            return this;
        }

        public AppViewModelBuilder isBlockPreferred(boolean isBlockPreferred) {
            this.isBlockPreferred = isBlockPreferred;
            return this;
        }

        public AppViewModelBuilder hasAdNetworks(boolean hasAdNetworks) {
            this.hasAdNetworks = hasAdNetworks;
            return this;
        }

        public AppViewModelBuilder isSSLRequired(boolean isSSLRequired) {
            this.isSSLRequired = isSSLRequired;
            return this;
        }

        public AppViewModelBuilder bypassReason(String bypassReason) {
            this.bypassReason = bypassReason;
            return this;
        }
        public AppViewModelBuilder isSnoozeEnabled(boolean isSnoozeEnabled) {
            this.isSnoozeEnabled = isSnoozeEnabled;
            return this;
        }
        
        public AppViewModelBuilder isFirewallWifiEnabled(boolean isFirewallWifiEnabled) {
            this.isFirewallWifiEnabled = isFirewallWifiEnabled;
            return this;
        }
        
        public AppViewModelBuilder isFirewallMobileEnabled(boolean isFirewallMobileEnabled) {
            this.isFirewallMobileEnabled = isFirewallMobileEnabled;
            return this;
        }

        /**
         * Stored as isSystemApp in the built model.
         */
        public AppViewModelBuilder isHiddenSystemApp(boolean isHiddenSystemApp) {
            this.isHiddenSystemApp = isHiddenSystemApp;
            return this;
        }
        
        public AppViewModelBuilder isFirewallBypassed(boolean isFirewallBypassed) {
            this.isFirewallBypassed = isFirewallBypassed;
            return this;
        }
        
        public AppViewModelBuilder isSnoozeBypassed(boolean isSnoozeBypassed) {
            this.isSnoozeBypassed = isSnoozeBypassed;
            return this;
        }
        
        /**
         * Each call makes a new model from the current settings, so one builder can produce
         * several separate models.
         */
        public AppManageViewModel build() {
            return new AppManageViewModel(this);
        }
    }
}
