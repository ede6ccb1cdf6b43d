/*
 * Asks the user whether to allow or block a newly seen network item for one app. For Profiling the
 * item is a connection to a host and port; for any other type it is a cookie from a host. The
 * prompt is either a system-alert dialog raised from the static entry point or this activity's own
 * screen. Both paths find the app's matching Host (and, for Profiling, its Port), adding it with
 * state Ask when absent. They then set the chosen State on the port if one was resolved, else on
 * the host, save the app through AppService and tell each of the item's callbacks whether it was
 * blocked.
 */
package com.pelvitec.vpnui.profilingNprivacy;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.NewItem;
import com.pelvitec.asimov.ocengine.profilingNprivacy.NewItemCallBack;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Port;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.logging.Logger;

import java.util.Iterator;

public class NewItemActivity extends BaseActivity {
	static final Logger log = Logger.getLogger(NewItemActivity.class);

	TYPE type;
	App app;
	private PackageInfo packageInfo;
	NewItem newItem;
	/**
	 * Filled by resolveHostAndPort; port stays null for non-Profiling items, and updateState uses
	 * that to choose between setting the port's state or the host's.
	 */
	Host host = null;
	Port port = null;

	/**
	 * Matches the host by exact name among the app's hosts, then for Profiling the port by number
	 * under that host. A missing host or port is added to the app with state Ask, so updateState
	 * always has a target. Requires app and newItem to be set first.
	 */
	private void resolveHostAndPort(){
		for (Host host : app.getHosts()) {
			if (host.getName().equals(newItem.getHostName())) {
				this.host = host;
				break;
			}
		}
		// Here host is the field again, since the loop variable is out of scope; it is still null
		// only when no name matched.
		if (host == null) {
			host = new Host(newItem.getHostName());
			host.setState(State.Ask);
			app.addHost(host);
		}

		if (type == TYPE.Profiling) {
			for (Port port : host.getPorts()) {
				if (port.getPort() == newItem.getPortNumber()) {
					this.port = port;
					break;
				}
			}
			if (port == null) {
				port = new Port(newItem.getPortNumber());
				port.setState(State.Ask);
				host.addPort(port);
			}
		}
	}
	
	/**
	 * For Profiling it always shows the dialog. For any other type it shows the dialog only when
	 * the matching host is marked suspicious, and otherwise enables the host at once without
	 * asking. Example: an app labelled Foo connecting to host h on port 443 gives "Foo is
	 * connecting to h , port 443.".
	 */
	public static void showNotification(Context context, TYPE type, NewItem newItem) {
		log.info("Start NewItem Notification for " + type + ", newItemid:" + newItem.getId());

		Intent notificationIntent = new Intent(context, NewItemActivity.class);
		// These extras match what onCreate reads: the item id as an int under NewItemID and the
		// type's name under Type, which TYPE.valueOf parses back.
		notificationIntent.putExtra("NewItemID", newItem.getId());
		notificationIntent.putExtra("Type", type.toString());
		
		PendingIntent.getActivity(context, newItem.getId(), notificationIntent, 0);
        CharSequence appLabel = Utils.getAppName(context,
				newItem.getPackageName());
        StringBuilder sb = new StringBuilder();
        if (type == TYPE.Profiling){
            sb.append(appLabel).append(" is connecting to "); 
            sb.append(newItem.getHostName()).append(" , port ").append(newItem.getPortNumber()).append(".");
            showAlertDialog(context, "Application Profiling / Security", sb.toString(), type, newItem);
        }else{
        	String title = context.getString(R.string.pp_safe_browsing);
          sb.append(appLabel).append(" received a cookie from ");
          sb.append(newItem.getHostName());
          boolean isSuspicious = false;
          // Any exception from these lookups leaves isSuspicious false, so the cookie is enabled
          // without a prompt.
          try {
              App app = Utils.getApp(type, newItem.getPackageName());
              PackageInfo ai  = Utils.getPackageInfo(context, newItem.getPackageName());
              Host host = null;
              // A host is looked up only when both the app record and the package info are found.
              if (app != null && ai != null){
	              for (Host h : app.getHosts()){
	            	  if(h.getName().equals(newItem.getHostName())){
	            		  host = h;
	            		  break;
	            	  }
	              }
              }
              if(host != null && host.isSuspicious()){
            	  isSuspicious = true;
            	  sb.append("\r\n\r\n");
            	  sb.append("WARNING: This cookie may be used to track your Internet activity.");
              }
          } catch (Exception e) {
          }
          
          if(isSuspicious){
        	  showAlertDialog(context, title, sb.toString(), type, newItem);
          }else{
        	  // loadAppForItem removes the item from the service first; if it returns null,
        	  // nothing is saved and no callback is notified.
        	  App app = loadAppForItem(context, type, newItem);
        	  if (app != null) {
        		  applyNewState(State.Enabled, type, newItem, app);
        	  }
          }
        }
	}
	
    /**
     * TYPE_SYSTEM_ALERT lets the dialog be shown from a Context that is not an activity. All three
     * buttons hand the same type and item to their listeners.
     */
    private static void showAlertDialog(Context context, String title, String message, TYPE type, NewItem newItem){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title).setMessage(message).setIcon(R.drawable.logo); 
        alertDialog.setPositiveButton("Allow", new AllowDialogListener(context, type, newItem));
        alertDialog.setNegativeButton("Block", new BlockDialogListener(context, type, newItem));
        alertDialog.setNeutralButton("More..", new MoreDialogListener(context, type, newItem));
        AlertDialog alert = alertDialog.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
    }

	/**
	 * Applies newState to the port or host that onCreate resolved and saves the app. It then
	 * reports to each callback with blocked true only for State.Disabled; Ask and Enabled both
	 * report false. The activity finishes only when all of this succeeds; on failure it stays open
	 * and shows the error message as a toast.
	 */
	static void updateState(NewItemActivity activity, State newState) {
		log.info("New State for " + activity.type + ", packageName:" + activity.newItem.getPackageName()
				+ ", host:" + activity.newItem.getHostName()
				+ ", port:" + activity.newItem.getPortNumber() +
				" is " + newState);
		// A non-null port means a Profiling item, so the decision goes to that port and the host's
		// own state is left unchanged.
		if (activity.port != null) {
			activity.port.setState(newState);
		} else {
			activity.host.setState(newState);
		}
		try {
			AppService.getInstance().updateApp(activity.type, activity.app);
			for (NewItemCallBack cb : activity.newItem.getCallBacks()) {
				log.info("NewItem callback for " + activity.type + ", dispatcherId:"
						+ cb.getDispatcherId() + ", originatorId:"
						+ cb.getOriginatorId() + ", isclq:" + cb.isCLQ());
				AppService.getInstance().notifyNewItemCallback(activity.type, cb.getDispatcherId(),
						cb.getOriginatorId(), newState == State.Disabled, cb.isCLQ());
			}
			activity.finish();
		} catch (Exception e) {
			log.error("Failed to update app state", e);
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Static counterpart of updateState for callers without an activity: it repeats the host and
	 * port lookup of resolveHostAndPort on the given app, then applies, saves and notifies the
	 * same way. Errors are only logged, as there is no screen to show them on.
	 */
	static void applyNewState(State newState, TYPE type, NewItem newItem, App app){
		log.info("New State for " + type +", packageName:" + newItem.getPackageName()
				+ ", host:" + newItem.getHostName()
				+ ", port:" + newItem.getPortNumber() +
				" is " + newState);	
		Port port = null;
		Host host = null;
		log.info("setNewState");

		for (Host h : app.getHosts()) {
			if (h.getName().equals(newItem.getHostName())) {
				host = h;
				break;
			}
		}
		if (host == null) {
			host = new Host(newItem.getHostName());
			host.setState(State.Ask);
			app.addHost(host);
		}

		// Get current port
		if (type == TYPE.Profiling) {
			for (Port p : host.getPorts()) {
				if (p.getPort() == newItem.getPortNumber()) {
					port = p;
					break;
				}
			}
			if (port == null) {
				port = new Port(newItem.getPortNumber());
				port.setState(State.Ask);
				host.addPort(port);
			}
		}

		if (port != null) {
			port.setState(newState);
		} else {
			host.setState(newState);
		}
		try {
			AppService.getInstance().updateApp(type, app);
			for (NewItemCallBack cb : newItem.getCallBacks()) {
				log.info("NewItem callback for " + type + ", dispatcherId:"
						+ cb.getDispatcherId() + ", originatorId:"
						+ cb.getOriginatorId() + ", isclq:" + cb.isCLQ());
				AppService.getInstance().notifyNewItemCallback(type, cb.getDispatcherId(), cb.getOriginatorId(),
						newState == State.Disabled, cb.isCLQ());
			}
		} catch (Exception e) {
			log.error("Failed to update app state", e);
		}
	}	

	/**
	 * Removes the item from the service before looking up its app. Returns the app only if Utils
	 * finds both the app record and package info for the package; an exception or either lookup
	 * returning null yields null.
	 */
	static App loadAppForItem(Context context, TYPE type, NewItem newItem){
        App app = null;
		try {
			AppService.getInstance().removeNewItem(type, newItem.getId());
			app = Utils.getApp(type, newItem.getPackageName());
		} catch (Exception e) {
			return null;
		}
        PackageInfo ai = Utils.getPackageInfo(context, newItem.getPackageName());
        if (app == null || ai == null) {
        	return null;
		}
        return app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiling_activity_new_item);
		Intent i = getIntent();
		// The Type extra must hold the name of a TYPE constant, as TYPE.valueOf rejects anything
		// else.
		type = TYPE.valueOf(i.getStringExtra("Type"));

		applyTitleForType(type);
		
		// -1 is the fallback when the intent has no NewItemID and is treated as a missing id.
		int newItemId = i.getIntExtra("NewItemID", -1);
		
		log.info("Start NewItemActivity for " + type + ", newItemid:" + newItemId);
		
		if (newItemId == -1){
			log.error("Failed to create NetItemActivity, newItemid is -1");
			Toast.makeText(this, "Failed to create NetItemActivity", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		try {
			// The item is removed rather than just read, so a second launch with the same id gets
			// null and takes the branch below.
			newItem = AppService.getInstance().removeNewItem(type, newItemId);
		} catch (Exception e) {
			log.error("Failed to removew newItem from service, type:" + type + ", id:" + newItemId, e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		    this.finish();
			return;
		}
		

		if (newItem == null){
			AppListActivity.start(this, type);
			log.error("Failed to create NetItemActivity, newItem for id is not found, id: " + newItemId);
			Toast.makeText(this, "Failed to create NetItemActivity", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		try {
			app = Utils.getApp(type, newItem.getPackageName());
		} catch (Exception e) {
			log.error("App of " + newItem.getPackageName() + " is not found", e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		    this.finish();
		    return;
		}

		packageInfo = Utils.getPackageInfo(this, newItem.getPackageName());
		if (app == null || packageInfo == null) {
			if(app==null){
				log.error("app is null");
			}else{
				log.error("packageInfo is null");
			}
			Toast.makeText(this, "The App does't exist.", Toast.LENGTH_LONG).show();
		    this.finish();
			return;
		}

		// Runs only once app and newItem are known to be non-null; afterwards host is never null,
		// which the suspicious check below relies on.
		resolveHostAndPort();
		
        StringBuilder sb = new StringBuilder();
        if(type == TYPE.Profiling){
            sb.append(Utils.getAppName(this, newItem.getPackageName())); 
            sb.append(" is attempting to connect to "); 
            sb.append(newItem.getHostName()).append(" , port ").append(newItem.getPortNumber()).append(".");
        }else{
      	  sb.append(Utils.getAppName(this, newItem.getPackageName())).append(" received a cookie from ").append(newItem.getHostName()).append(".");
      	  // For cookies, a suspicious host adds a recommendation line and reveals the warning
      	  // icon.
      	  if(host.isSuspicious()){
      		  sb.append("\r\n");
      		  sb.append("The host is suspicious. Blocking is recommended."); 
      		((ImageView)findViewById(R.id.imageViewSuspious)).setVisibility(View.VISIBLE);
      	  }
        }
	        ((TextView)findViewById(R.id.message)).setText(sb.toString());

          ((ImageView)findViewById(R.id.app_image)).setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));

          setButtonClickListener(R.id.allow, new AllowButtonListener(this));
          setButtonClickListener(R.id.block, new BlockButtonListener(this));
          setButtonClickListener(R.id.more, new MoreButtonListener(this));
	}
}
