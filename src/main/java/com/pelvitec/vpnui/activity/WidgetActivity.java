/*
 * Toggles the VPN and mirrors the outcome on the app widget, without showing any screen of its
 * own. onCreate runs toggleVPN, which first draws the in-progress image. If Utils reports the VPN
 * enabled, it disables optimization. Otherwise it asks VpnService.prepare for consent and then
 * starts the VPN. Both the system consent answer and the no-consent-needed path arrive in
 * onActivityResult, which starts the VPN or draws the widget off and then finishes the activity.
 * The three widget helpers each build a whole new RemoteViews for widgetlayout and push it to
 * every instance of WidgetProvider.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.widget.WidgetProvider;

public class WidgetActivity extends Activity {
	
    private static Logger logger = Logger.getLogger(WidgetActivity.class);
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final int SETTINGS_REQUEST_CODE = 1;
    private static final int PERMISSION_CHECK_REQUEST_CODE = 2;
    /**
     * Static and set in onCreate to the simple class name; every analytics event here passes it as
     * the first argument of AnalyticsLogger.logItemViewed.
     */
    private static String activityName;
    
    protected void onCreate(Bundle savedInstanceState) {           
            super.onCreate(savedInstanceState);
            activityName = getClass().getSimpleName();
            toggleVPN();
    }

    private void toggleVPN() {
            logger.debug("Enter changeVPN");
            setWidgetInProgress();
            // Utils.isVPNEnabled picks the direction: false leads to the consent-and-start path,
            // true goes straight to disableVPN.
            if (!Utils.isVPNEnabled()) {
	            // prepare returns null when this app already holds VPN consent; otherwise it
	            // returns the system consent intent, whose answer comes back under
	            // PERMISSION_REQUEST_CODE.
	            Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE);
	            }
	            else {
                    // No dialog is needed, so the result handler is called directly with the check
                    // code and RESULT_OK, which reuses its start-then-finish path.
                    onActivityResult(PERMISSION_CHECK_REQUEST_CODE, RESULT_OK, null);
	            }
            }
            else {
                    disableVPN();
            }
                    
            logger.debug("Leave changeVPN");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch(requestCode) {
                    case PERMISSION_REQUEST_CODE:
                            logger.debug("Permission " + resultCode + ", intent " + data + ", action " +
                                            (data != null ? data.getAction() : "") + ", data " + (data != null ? data.getExtras() : "") + ", this " + this);
                            Log.d("Widget Activity", "VPN Permission Requested");
                            AnalyticsLogger.logItemViewed(activityName, "widget_vpn_permission_requested");
		
                            // RESULT_OK means the user accepted the system consent dialog.
                            // RESULT_CANCELED means it was declined, so optimization is turned off
                            // and the widget is drawn off.
                            if (resultCode == RESULT_OK) {
                                    logger.info("VPN permission granted");
                                    AnalyticsLogger.logItemViewed(activityName, "widget_vpn_permission_accepted");
                                    startVPN();
                            } else if (resultCode == RESULT_CANCELED) {
                                    logger.info("VPN permission rejected");
                                    AnalyticsLogger.logItemViewed(activityName, "widget_vpn_permission_rejected");
                                    // Exceptions from disabling are only printed, so setWidgetOff
                                    // and the final finish still run.
                                    try{
                                            ServiceAPIManager.getInstance().disableOptimization();
                                    }
                                    catch(Exception e){
                                            e.printStackTrace();
                                    }
                                    setWidgetOff();
                            }
                            break;
                    case SETTINGS_REQUEST_CODE:
                            logger.debug("result is "+resultCode+" data is "+ data);
                            break;
                    case PERMISSION_CHECK_REQUEST_CODE:
                        // toggleVPN always passes RESULT_OK for this code, so this branch starts
                        // the VPN.
                        if (resultCode == RESULT_OK) {
                                logger.info("Have VPN Permissions");
                                AnalyticsLogger.logItemViewed(activityName, "widget_has_vpn_permission");
                                startVPN();
                        }
                        break;
                    default:
                            // Logs the result code when the request code is not one of the three
                            // constants.
                            logger.error("Should not reach case: " + resultCode);
                            break;

            }
            // This activity has no UI. We're done here
            finish();
    }
    
		
	/**
	 * Turns optimization off, draws the widget off and closes the activity. The off image and
	 * finish happen only when disableOptimization returns normally, because a thrown exception
	 * jumps to the logging block.
	 */
	public void disableVPN(){
		try {
			logger.debug("Calling disableOptimization");
			 ServiceAPIManager.getInstance().disableOptimization();
			 setWidgetOff();
			 finish();
		} catch (Exception e) {
			ServiceAPIManager.logCrashlyticsException(e);
			logger.error("Failed to stop vpn.");
		}
	}
	
	 /**
	  * Marks setup complete before starting. Exceptions are logged and leave the widget off.
	  */
	 private void startVPN(){
		 try {
			 // Setup is recorded before enableOptimization, so it stays recorded even if enabling
			 // then throws.
			 Z7Prefs.setSetupComplete(getApplicationContext());
			 ServiceAPIManager.getInstance().enableOptimization();
			} catch (Exception e){
			ServiceAPIManager.logCrashlyticsException(e);
			logger.error("Failed to start engine intent.");
			// A failed start leaves the widget off, not on.
			setWidgetOff();
			return;
		}		
		// Runs only when both calls above returned normally; the image is then chosen from a fresh
		// read of Utils.isVPNEnabled.
		updateWidgetState();
 	}
	
    private void setWidgetInProgress(){
		// A fresh RemoteViews for the whole layout replaces what every widget instance showed, so
		// each helper must set the button image and enabled flag itself.
		RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);
	 	rViews.setImageViewResource(R.id.button, R.drawable.widget_inprogress);
	 	rViews.setBoolean(R.id.button, "setEnabled", true);  // enable the button
	 	ComponentName comp = new ComponentName(getApplicationContext(), WidgetProvider.class);
	 	// The ComponentName addresses all instances of WidgetProvider at once, not a single widget
	 	// id.
	 	AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(comp, rViews);  // update the widget appearance
    }
	 
    /**
     * Same steps as setWidgetInProgress with the off image. It is used after consent is declined,
     * after disabling, and when starting throws.
     */
    private void setWidgetOff(){
		RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);
	 	rViews.setImageViewResource(R.id.button, R.drawable.widget_off);
	 	rViews.setBoolean(R.id.button, "setEnabled", true);  // enable the button
	 	ComponentName comp = new ComponentName(getApplicationContext(), WidgetProvider.class);
	 	AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(comp, rViews);  // update the widget appearance
    }
	
	private void updateWidgetState() {
		RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);
		
		// The image follows the value read at this moment: false from Utils.isVPNEnabled selects
		// widget_on, and true selects widget_off.
		final boolean enabling = !Utils.isVPNEnabled();
		
		logger.debug("enabling: " + enabling);
		
		if (enabling) {
			logger.debug("Setting widget to enabled state");
			rViews.setImageViewResource(R.id.button, R.drawable.widget_on);
		} else {
			logger.debug("Setting widget to disabled state");
			rViews.setImageViewResource(R.id.button, R.drawable.widget_off);
		}

		// The button is re-enabled in both cases, matching the other two helpers.
		rViews.setBoolean(R.id.button, "setEnabled", true);
		
		ComponentName comp = new ComponentName(getApplicationContext(), WidgetProvider.class);

		AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(comp, rViews);
	}
}
