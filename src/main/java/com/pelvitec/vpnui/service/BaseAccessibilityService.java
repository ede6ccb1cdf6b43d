/*
 * Accessibility service that drives a battery bug report. A start command carrying the
 * take-bug-report action stores it in the static currentAction, marks the report unsuccessful,
 * opens developer options and starts the battery report helper. While that action is set, every
 * accessibility event goes to the helper, and its result code decides what happens next: success
 * launches the BatteryReporting activity, failure goes back and shows a toast, and in-progress
 * waits for the next event. Both success and failure clear currentAction, which ends event
 * handling.
 */
package com.pelvitec.vpnui.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.activity.BatteryReporting;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.BatteryReportHelper;
import com.pelvitec.vpnui.util.ClearAdHelper;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BaseAccessibilityService extends AccessibilityService
{
	private static final String className = BaseAccessibilityService.class.getSimpleName();
	private static Logger logger = Logger.getLogger(BaseAccessibilityService.class);
	private final BatteryReportHelper batteryReportHelper;
	private final ClearAdHelper clearAdHelper;
	public final static String CURRENT_ACTION = "CURRENT_ACTION";
	/**
	 * Static, so the pending action outlives any one service instance. Empty means no job; only a
	 * success or stopService resets it.
	 */
	private static String currentAction = "";
    public final static String ACTION_TAKE_BUG_REPORT = "TAKE_BUG_REPORT";

	/**
	 * Result codes compared against BatteryReportHelper.handleAccessibilityEvent;
	 * RESULT_IN_PROGRESS leaves every state unchanged.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_IN_PROGRESS = 0;
	public static final int RESULT_FAILURE = -1;

	public BaseAccessibilityService()
	{
		batteryReportHelper = new BatteryReportHelper(this);
        clearAdHelper = new ClearAdHelper(this);
	}

	@Override
	public void onServiceConnected()
	{
		AnalyticsLogger.logLifeCycle(className, "onServiceConnected");
		logger.info("onServiceConnected");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		AnalyticsLogger.logLifeCycle(className, "onStartCommand()");
        logger.debug("onStartCommandIntent: " + Utils.getIntentInfo(intent));
		// A start intent without the extra keeps the previous action, so a plain start during a
		// pending report repeats the setup steps below.
		if (intent != null && intent.hasExtra(CURRENT_ACTION))
		{
			currentAction = intent.getStringExtra(CURRENT_ACTION);
			logger.debug("Current action: " + currentAction);
		}
		if (currentAction.equals(ACTION_TAKE_BUG_REPORT))
		{
			UIPreferenceProvider.getInstance().setBatteryReportSuccessful(false);
			com.pelvitec.vpnui.util.Utils.openDeveloperOptions(Z7Shared.context);
			batteryReportHelper.startService();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		logger.info("onAccessibilityEvent BaseAccessibilityService");

		if (currentAction.equals(ACTION_TAKE_BUG_REPORT))
		{
			// Set on every event while the report is pending, not only on the first.
			UIPreferenceProvider.getInstance().setBatteryReportingActivated(true);

			int occurence = batteryReportHelper.handleAccessibilityEvent(event);
			if (occurence == RESULT_SUCCESS)
			{
				UIPreferenceProvider.getInstance().setBatteryReportSuccessful(true);
                sendBatteryReport();
				currentAction = "";
			}
			else if (occurence == RESULT_FAILURE)
			{
				UIPreferenceProvider.getInstance().setBatteryReportSuccessful(false);
				// stopService navigates back, shows the error toast and clears the action, so
				// later events are ignored.
				stopService();
			}
		}

	}

    private void sendBatteryReport()
    {
        AnalyticsLogger.logLifeCycle(className, "sendbatteryreportinstabug");
        Intent i = new Intent(Z7Shared.context, BatteryReporting.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP delivers the
        // intent to an existing BatteryReporting in the task and closes activities above it,
        // instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
    }


    @Override
	public void onCreate()
	{
		super.onCreate();
		AnalyticsLogger.logLifeCycle(className, "onCreate");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AnalyticsLogger.logLifeCycle(className, "onDestroy");
		logger.info("onDestroy");
	}

	@Override
	public void onInterrupt()
	{
		AnalyticsLogger.logLifeCycle(className, "onInterrupt");
		logger.info("onInterrupt");
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void goBack()
	{
		AnalyticsLogger.logLifeCycle(className, "goBack");
		// performGlobalAction returns false if the system could not go back; the result is only
		// logged.
		boolean res = performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
		logger.info("goBack: "+res);
	}

	public void stopService()
	{
		goBack();
		Toast.makeText(this, "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
		currentAction = "";
	}
}
