/*
 * Keeps a partial wakelock held while a service started through this class runs.
 * startServiceWithWakelock acquires a lock keyed by the target component's class name, records
 * that name in an intent extra and starts the service. If the start throws or returns null, the
 * lock is released again. The service later passes the same intent to releaseServiceWakelock,
 * which reads the extra and releases the lock. Wrappers come from a factory that keeps one per
 * class name in a concurrent map, and each wrapper creates its PowerManager lock on first use.
 */
package com.pelvitec.asimov.update.wakelock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelvitec.asimov.update.logging.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles wakelocks, ensuring no dupes etc
 * 
 */
class WakeLockManagerImpl implements WakeLockManager
{

	private static final Logger LOG = Logger.getLogger(WakeLockManagerImpl.class);

	private final WakeLockWrapperFactory mFactory;

	/**
	 * The private constructor is used by the singleton with the shared lazy factory; the
	 * package-private one lets another factory be supplied.
	 */
	private WakeLockManagerImpl()
	{
		this(LazyWakeLockFactory.get());
	}

	WakeLockManagerImpl(final WakeLockWrapperFactory factory)
	{
		mFactory = factory;
	}

	static WakeLockManager get()
	{
		return Holder.instance;
	}

	/**
	 * The class is loaded, and the instance built, only on the first get() call, and JVM class
	 * initialization makes that thread-safe.
	 */
	private static class Holder
	{
		public static final WakeLockManagerImpl instance = new WakeLockManagerImpl();
	}

	@Override
	public ComponentName startServiceWithWakelock(final Intent intent, final Context context)
	{
		if(intent.getComponent() == null)
		{
			throw new RuntimeException("Component must be set for wakelocked intents");
		} else if(intent.getComponent().getClass() == null)
		{
			throw new RuntimeException("Component class must be set for wakelocked intents");
		}

		final String fullClassName = intent.getComponent().getClassName();

		// The lock is acquired and the extra set before the service starts, so the service can
		// already see and release it when it runs.
		acquireWakelock(fullClassName, context);
		intent.putExtra("__HELD_WAKELOCK__", fullClassName);
		final ComponentName started;
		try
		{
			started = context.startService(intent);
		} catch(RuntimeException ex)
		{
			// Releasing before rethrowing keeps a failed start from leaving the lock held.
			releaseWakelock(fullClassName, context);
			throw ex;
		}
		if(started == null)
		{
			// A null ComponentName means no service was started, so nothing would ever call
			// releaseServiceWakelock.
			releaseWakelock(fullClassName, context);
		}
		return started;
	}

	@Override
	public void releaseServiceWakelock(final Intent intent, final Context context)
	{
		final String wakeLock = intent.getStringExtra("__HELD_WAKELOCK__");
		if(!TextUtils.isEmpty(wakeLock))
		{
			releaseWakelock(wakeLock, context);
		}
	}

	private void releaseWakelock(final String serviceClass, final Context context)
	{
		// The wrapper cached in the factory map keeps the application context, not the caller's
		// context.
		mFactory.create(serviceClass, context.getApplicationContext()).release();
	}

	private void acquireWakelock(final String serviceClass, final Context context)
	{
		mFactory.create(serviceClass, context.getApplicationContext()).acquire();
	}

	private static class LazyWakeLock implements WakeLockWrapper
	{
		private PowerManager.WakeLock wakeLock;
		private String tag;
		private Context context;

		private LazyWakeLock(final Context context, final String serviceClass)
		{
			this.context = context;
			tag = "OCUP." + serviceClass;
			wakeLock = null;
		}

		private synchronized PowerManager.WakeLock getWakelock()
		{
			if(wakeLock == null)
			{
				final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
				// With reference counting, each acquire needs its own release before the device
				// may sleep; two starts of the same service need two releases.
				wakeLock.setReferenceCounted(true);
			}
			return wakeLock;
		}

		@Override
		public void acquire()
		{

			getWakelock().acquire();
		}

		@Override
		public void release()
		{
			try
			{
				final PowerManager.WakeLock lock = getWakelock();
				// Releasing a counted lock that is not held throws in PowerManager; the isHeld
				// check, together with the catch, turns an extra release into a no-op or a log
				// entry.
				if(lock.isHeld())
				{
					lock.release();
				}
			} catch(Exception ex)
			{
				LOG.error("Fail to release wakelock", ex);
			}
		}
	}

	static class LazyWakeLockFactory implements WakeLockWrapperFactory
	{

		private final ConcurrentHashMap<String, WakeLockWrapper> mWakelocks = new ConcurrentHashMap<String, WakeLockWrapper>();

		@Override
		public WakeLockWrapper create(final String className, final Context context)
		{
			WakeLockWrapper lock = mWakelocks.get(className);
			if(lock == null)
			{
				lock = new LazyWakeLock(context, className);
				// If two threads race, both build a wrapper, but only the first stored one is
				// returned to both, so each class name maps to a single lock.
				final WakeLockWrapper existing = mWakelocks.putIfAbsent(className, lock);
				if(existing != null)
				{
					lock = existing;
				}
			}
			return lock;
		}

		public static WakeLockWrapperFactory get()
		{
			return Holder.instance;
		}

		private static class Holder
		{
			public static final LazyWakeLockFactory instance = new LazyWakeLockFactory();
		}

	}

}
