/*
 * Periodically checks the VPN tun interface and, when it is down, re-enables the VPN through the
 * service, but only if VpnService.prepare shows that no user consent is needed. Each poll is run
 * by a Z7 alarm whose task holds a lock while polling and then schedules the next alarm from
 * intervalSeconds. Screen broadcasts change that interval to 1 second when the screen is on and 60
 * seconds when it is off; startPolling picks the starting interval from the current screen state.
 * startPolling sets started and registers the screen receiver, and stopPolling clears started,
 * cancels the alarm and unregisters the receiver.
 */
package com.pelvitec.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.HandlerThread;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.client.core.alarm.Z7Alarm;
import com.pelvitec.client.core.alarm.Z7AlarmImpl;
import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;
import com.pelvitec.client.core.alarm.Z7AlarmType;
import com.pelvitec.util.Logger;

public class VPNStatusPolling extends HandlerThread
{
	private static final Logger logger = Logger.getLogger(VPNStatusPolling.class);
	
    private VPNProxyService service;
    private Runnable pollingTask = null;
    private Object lock = new Object();
    private volatile Z7Alarm alarm;
    
	enum PollingType
	{
		NOTIFICATION_BAR, THIRD_PARTY
	};

	private PollingType pollingType;
	
	/**
	 * The interval is in seconds. A negative value makes poll return without scheduling another
	 * alarm, which ends the polling chain.
	 */
	private int intervalSeconds = 60;
	
	private boolean started = false;
	
	private ScreenReceiver screenReceiver = null;
	
	private boolean tunCheckPending = false;
	
	public VPNStatusPolling(VPNProxyService service)
	{
		super("VPNStatusPolling");
		this.service = service;
		
		if (Logger.isInfo())
		{
			logger.info("VPN status polling, interval: " + intervalSeconds);
		}
	}
	
	public void setPollingInterval(int seconds)
	{
		this.intervalSeconds = seconds;
	}
	
	public void startPolling(boolean isVPNConnected)
	{
		pollingType = isVPNConnected ? PollingType.THIRD_PARTY : PollingType.NOTIFICATION_BAR;
		tunCheckPending = false;
		
		// On a restart the outstanding alarm is cancelled, so a second chain does not run
		// alongside the first.
		if(started && alarm != null)
		{
			if(Z7AlarmManagerImpl.getInstance().isScheduled(alarm))
			{
				Z7AlarmManagerImpl.getInstance().cancel(alarm);
			}		
		} else if (!started)
		{
			started = true;
		}
		
		//Default time
		int ms = 60 * 1000;
		if(com.pelvitec.util.Utils.isScreenOn(Z7Shared.context))
			ms = 1 * 1000;	//Screen on poll interval 1s
		
		setPollingInterval(ms / 1000);
		
		if (Logger.isDebug())
		{
			logger.debug("Start VPN status polling, started: " + started);
		}
		
		if(pollingTask == null)
		{
			pollingTask = new Runnable()
			{
				@Override
				public void run()
				{
				    // The lock keeps poll bodies from running at the same time if alarms overlap.
				    synchronized (lock)
                    {
				        poll();
                    }
					
				}
			};
		}

		if(screenReceiver == null)
		{
		    screenReceiver = new ScreenReceiver();
		}
        
        // Register receiver that handles screen on and screen off logic
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        service.getApplicationContext().registerReceiver(screenReceiver, filter);
		
		// The first poll is scheduled with no delay.
		scheduleNextPoll(0);
	}
	
	public void stopPolling()
	{
		if (Logger.isDebug())
		{
			logger.debug("Stop VPN status polling, started: " + started);
		}
		
		if(started)
		{
			started = false;
			if(Z7AlarmManagerImpl.getInstance().isScheduled(alarm))
			{
				Z7AlarmManagerImpl.getInstance().cancel(alarm);
			}
			
            //unregister broadcast receiver
            if (screenReceiver != null)
            {
    			service.getApplicationContext().unregisterReceiver(screenReceiver);
    			screenReceiver = null;
            }
			
		}
	}
	
	public void setType(boolean isVPNConnected)
	{
	    pollingType = isVPNConnected ? PollingType.THIRD_PARTY : PollingType.NOTIFICATION_BAR;
	}
	
	 // Checks the tun interface, restarts the VPN if it is down and schedules the next poll
    private void poll()
    {
        if (intervalSeconds < 0) 
        {
            if (Logger.isWarn())
            {
                logger.warn("Ignoring this polling, interval: " + intervalSeconds);
            }
            return;
        }
        
        boolean vpnConnected = VPNHelper.checkTunInterface();
        if (Logger.isInfo())
        {
            logger.info("executePoll, vpnConnected: " + vpnConnected);
        }
        
        if (!vpnConnected)
        {
            startVpnSilently();
        }
        else
        {
            // Once the tun interface is seen up, a NOTIFICATION_BAR type becomes THIRD_PARTY. In
            // this class pollingType is otherwise read only for a trace log.
            if (pollingType == PollingType.NOTIFICATION_BAR)
            {
                pollingType = PollingType.THIRD_PARTY;
            }
            
            tunCheckPending = false;
        }
        
        // The next poll is due after intervalSeconds × 1000 ms, for example 60 → 60000 ms. A false
        // result from schedule is only logged.
        if (!scheduleNextPoll(intervalSeconds * 1000))
        {
            if (Logger.isInfo())
            {
                logger.info("Polling Alarm updated");
            }
        }
    }

	/**
	 *
	 * Start VPN silently, if it can be started without asking the user.
	 *
	 */
	private void startVpnSilently() {
		// prepare returns null when the app already holds VPN consent. A non-null Intent means the
		// user must confirm, so nothing is started and the next poll checks again.
		Intent ret1 = VpnService.prepare(service.getApplicationContext());
		boolean isSilent = true;

		if(ret1 != null) {
			isSilent = false;
		}

		if (Logger.isFineTrace())
		{
			logger.finetrace("startVPN type: " + pollingType + ", silent: " + isSilent);
		}

		//Use silent flag as the condition
		if(isSilent) {
			if (Logger.isDebug())
			{
				logger.debug("VPN was disabled, if it can be enabled silently, we enable it silently.");
			}
			
			service.enableOptimization();
		} 
	}
    
    private boolean scheduleNextPoll(int delay)
    {
    	if (Logger.isFineTrace())
    	{
    		logger.finetrace("Scheduling next vpn status polling after:" + delay + " ms");
    	}
    	
    	// Each call replaces the alarm field that startPolling and stopPolling use for cancelling.
    	// The repeat interval equals the delay, so it is zero for immediate polls.
    	alarm = new Z7AlarmImpl.Builder(Z7AlarmType.VPN_STATUS_POLLING,
                pollingTask).triggerTime(System.currentTimeMillis()
                        + delay).intervalMillis(delay).build();

    	return Z7AlarmManagerImpl.getInstance().schedule(alarm, ProxyAlarmManagerReceiver.class);
    }
	
	public boolean isStarted() 
	{
		return started;
	}

    public class ScreenReceiver extends BroadcastReceiver
    {	
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            if ( intentAction.equals(Intent.ACTION_SCREEN_ON) )
            {
				if(Logger.isFineTrace())
				{
					logger.finetrace("screen on, try to execute status polling, and change the polling interval to 1s");
				}
                // An immediate poll runs first, and the 1-second interval then applies to the
                // polls it schedules. Screen-off changes only the interval, so the alarm already
                // scheduled keeps its delay.
                scheduleNextPoll(0);
                setPollingInterval(1);
            } 
            else if (intentAction.equals(Intent.ACTION_SCREEN_OFF) )
            {
				if(Logger.isFineTrace())
				{
					logger.finetrace("screen off, change the polling interval to 1min.");
				}
                setPollingInterval(60);
            }
        }
    };
}
