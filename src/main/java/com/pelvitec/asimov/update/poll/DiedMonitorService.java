/*
 * Bound service that watches a client over binder. The client registers its binder through
 * setBinder and reports through setBlock whether mobile data is blocked. When that binder dies,
 * the service first tries, if blocked was reported, to turn mobile data back on by calling
 * ConnectivityManager.setMobileDataEnabled through reflection. Two seconds later it broadcasts the
 * OC_ENGINE action unless a new client has registered meanwhile. getPid reports this service's own
 * process id.
 */
package com.pelvitec.asimov.update.poll;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvitec.asimov.update.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DiedMonitorService extends Service {
	private static final Logger logger = Logger.getLogger(DiedMonitorService.class);
	@SuppressWarnings("unused")
	private String tag = "DiedMonitorService";

	private MonitorBinder binder = new MonitorBinder();
	private IBinder mClientBinder = null;
	/**
	 * Set by setBinder and cleared on death; volatile because binder calls arrive on binder
	 * threads while restartEngineTask runs on the Handler's thread.
	 */
	private volatile boolean mOCEngineStarted = false;
	private Handler mHandler = new Handler();
	private int mRestartCounter = 0;
	private volatile boolean mobileBlocked = false;

	private class ClientDeathRecipient implements IBinder.DeathRecipient {

		public void binderDied() {
			if (Logger.isDebug()) {
				logger.debug("client has died");
			}

			if (mobileBlocked) {
				if (Logger.isInfo()) {
					logger.info("binderDied isMobileBlocked , try system unblock");
				}
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				@SuppressWarnings("rawtypes")
				Class conMgrClass = ConnectivityManager.class;

				try {
					Method iConMgrField = conMgrClass.getMethod("setMobileDataEnabled",
							new Class[] { Boolean.TYPE });
					iConMgrField.setAccessible(true);
					// Any reflection failure here is only printed; the restart below still
					// proceeds.
					iConMgrField.invoke(connManager, new Object[] { Boolean.valueOf(true) });
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			// Clearing the flag lets restartEngineTask broadcast; a setBinder call within the 2000
			// ms delay sets it again and suppresses the broadcast.
			mOCEngineStarted = false;
			mHandler.postDelayed(restartEngineTask, 2000);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (Logger.isDebug()) {
			logger.debug("Onbind() action=" + intent.getAction());
		}
		return binder;
	}

	private class MonitorBinder extends IDiedMonitor.Stub {

		@Override
		public int getPid() throws RemoteException {
			// This is the id of the process this service runs in.
			return android.os.Process.myPid();
		}

		public void setBinder(IBinder binder) throws RemoteException {
			if (Logger.isDebug()) {
				logger.debug("setBinder");
			}

			mOCEngineStarted = true;

			mClientBinder = binder;
			// A new recipient is linked on each call, so every registered client binder gets its
			// own death notification.
			mClientBinder.linkToDeath(new ClientDeathRecipient(), 0);
		}

		@Override
		public void setBlock(boolean isBlocked) throws RemoteException {
			if (Logger.isDebug()) {
				logger.debug("setBlock " + isBlocked);
			}
			mobileBlocked = isBlocked;
		}
	}

	Runnable restartEngineTask = new Runnable() {
		public void run() {

			if (Logger.isDebug()) {
				logger.debug("restart ocengineservice mOCEngineStarted:" + mOCEngineStarted
						+ " mRestartCounter " + mRestartCounter);
			}

			if (!mOCEngineStarted) {
				Intent i = new Intent("android.intent.action.OC_ENGINE");
				getApplicationContext().sendBroadcast(i);
			}
		}
	};

}
