/*
 * Implements the alarm service on the system alarm manager. Set registers a receiver and schedules
 * a broadcast. When the broadcast arrives, the receiver unregisters itself and posts the stored
 * callback to the given handler. Cancel removes the alarm, the receiver and the callback.
 */
package com.pelvitec.asimov.update.downloader.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

public class AndroidAlarmService implements AlarmService {
	
	private Context context;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private Handler handler;
	private AlarmCallback callback;
	private BroadcastReceiver receiver;
	
	
	public AndroidAlarmService(Context context, Handler handler) {
		super();
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.handler=handler;
		pendingIntent=createPendingIntent();
	}

	protected void handleAlarmReceived(){
		unregisterReceiver();
		// The callback field is read only when the runnable runs, so a cancel between the
		// broadcast and that moment stops the callback from firing.
		handler.post(new Runnable() {
			public void run() {
				if(callback!=null){
					callback.alarmTriggered();
				}
			}
		});
	}
	
	@Override
	public void set(long triggerAfterMs, AlarmCallback alarmCallback) {
        long triggerAtTime = SystemClock.elapsedRealtime() + triggerAfterMs;
        registerReceiver();
        callback=alarmCallback;
        // ELAPSED_REALTIME counts from boot and does not wake the device; for example, set(5000,
        // cb) at 100000 ms uptime fires at 105000 ms.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);
	}

	private void registerReceiver(){
		unregisterReceiver();
		
		receiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleAlarmReceived();
			}
		};
		
		context.registerReceiver(receiver, 
				new IntentFilter("com.pelvitec.asimov.update.ALARM_ACTION"+this));

	}
	
	private void unregisterReceiver(){
		if(receiver!=null){
			context.unregisterReceiver(receiver);
			receiver=null;
		}
	}
	
	
    private PendingIntent createPendingIntent() {
        // The action ends with this instance's string form, matching the filter in
        // registerReceiver. With a fixed request code and FLAG_UPDATE_CURRENT this yields one
        // PendingIntent per instance, so a later set replaces the earlier alarm and cancel matches
        // it.
        Intent intent = new Intent("com.pelvitec.asimov.update.ALARM_ACTION" + this);
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return sender;
    }
    

	@Override 
	public void cancel() {
        alarmManager.cancel(pendingIntent);
        unregisterReceiver();
        callback=null;
	}




	
}
