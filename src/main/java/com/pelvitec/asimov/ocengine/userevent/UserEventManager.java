/*
 * Queues system and user events on one single-thread executor and reports them through
 * OCEngine.reportZ7ServiceLog. Until the replay started by onOCEngineReady has run, events are
 * kept in pendingEvents, and the list is written to UserEventStore once it reaches 100. The replay
 * first reports events read back from the store, then the ones still in memory, and then switches
 * to direct reporting. Every task that touches pendingEvents runs on the executor thread, so
 * events are reported in the order they were submitted.
 */
package com.pelvitec.asimov.ocengine.userevent;

import android.os.Bundle;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.crcs.ServiceMessageFieldTypes.Action;
import com.pelvitec.crcs.ServiceMessageFieldTypes.Type;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserEventManager implements IUserEventRestore {
	private final static Logger log = Logger
			.getLogger(UserEventManager.class);

	/**
	 * Written only on the executor thread, after the replay has emptied the list.
	 */
	private volatile boolean engineReady;
	/**
	 * Set on the caller's thread before the replay task is submitted, so later calls skip queuing
	 * a second replay.
	 */
	private volatile boolean replayQueued;
	private volatile List<UserEvent> pendingEvents = new ArrayList<UserEvent>();

	private static final UserEventManager instance = new UserEventManager();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private UserEventManager() { }

	public static UserEventManager getInstance() {
		return instance;
	}

    public void persistToDisk() {
        executor.execute(
            new Runnable() {
                @Override
                public void run() {
                    if (Logger.isInfo()) {
                        log.info("persistToDisk, count " + pendingEvents.size());
                    }

                    // More than 50 pending events are persisted in two chunks.
                    if (pendingEvents.size() > 50) {
                        UserEventStore.persistEvents(new ArrayList<>(pendingEvents.subList(0, 50)));
                        UserEventStore.persistEvents(new ArrayList<>(pendingEvents.subList(50, pendingEvents.size())));
                    } else {
                        // Passes the live list; the clear below runs only after the synchronous
                        // write returns.
                        UserEventStore.persistEvents(pendingEvents);
                    }

                    pendingEvents.clear();
                }
            }
        );
    }

	public void onOCEngineReady() {
		if (replayQueued) {
			if (Logger.isDebug()) {
				log.debug("Engine has started");
			}

			return;
		}

		// engineReady is set on the executor thread once the replay has run, so events queued
		// earlier are replayed in order and only later ones are reported directly.
		replayQueued = true;
        executor.execute(
            new Runnable() {
                @Override
                public void run() {
                    // Events restored from disk are reported through onUserEvent before the
                    // in-memory ones, keeping older events first.
                    int count = UserEventStore.readAndClearStore(UserEventManager.this);

                    if (Logger.isInfo()) {
                        log.info("Engine started, report the persisted events, count: " + count +
                                ", userEventList size:" + pendingEvents.size());
                    }

                    for (UserEvent event : pendingEvents) {
                        reportEvent(event);
                    }

                    pendingEvents.clear();
                    engineReady = true;
                }
            }
        );
	}

    @Override
    public void onUserEvent(UserEvent event) {
        reportEvent(event);
    }

    public void addSystemEvent(final long logTime, final Type type, final Action action) {
        enqueueEvent(logTime, type, action, null, null, null);
    }

    public void addSystemEvent(final long logTime, final Type type, final Action action, final String eventName) {
        enqueueEvent(logTime, type, action, eventName, null, null);
    }

    public void addSystemEvent(final long logTime, final Type type, final Action action,
							   final String eventName, final String eventContent) {
		enqueueEvent(logTime, type, action, eventName, eventContent, null);
	}

    public void addUserEvent(final long logTime, final String eventName,
            final String eventContent, final Bundle parameters) {

		enqueueEvent(logTime, Type.USER, Action.ACTIVITY, eventName, eventContent, parameters);
    }

	public void reportAppUninstallPredicting(final String appName) {
		// Runs on the same executor, so it follows earlier queued events, but it is never cached
		// while the engine is not ready.
		executor.execute(
				new Runnable() {
					@Override
					public void run() {
						log.debug("reportAppUninstallPredicting, appName " + appName);
						OCEngine.reportAppUninstallPredicting(appName);
					}
				}
		);
	}

    private void enqueueEvent(final long logTime, final Type type, final Action action,
                              final String eventName, final String eventContent, final Bundle parameters) {
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        UserEvent event = new UserEvent(logTime, type, action, eventName, eventContent, parameters);
                        pendingEvents.add(event);
                        if (engineReady == false) {
                            if (Logger.isTrace()) {
                                log.trace("Engine is not ready, cache current event. userEventList size " + pendingEvents.size());
                            }

                            // At 100 cached events a persist task is queued behind this one; since
                            // the executor is single-threaded, it runs after any events submitted
                            // earlier.
                            if (pendingEvents.size() >= 100) {
                                persistToDisk();
                            }
                        } else {
                            reportEvent(event);
                            // After a direct report the list should be empty again, so more than
                            // one remaining entry is logged as a warning.
                            pendingEvents.remove(event);
                            if (pendingEvents.size() > 1 && Logger.isWarn()) {
                                log.warn("userEventList size " + pendingEvents.size());
                            }
                        }
                    }
                }
        );
    }

    private void reportEvent(final UserEvent event) {
        String name = event.getEventName();
        String content = event.getEventContent();
        // Non-empty parameters replace the plain content as the reported text.
        if (event.getParameters() != null && event.getParameters().length() > 0) {
            content = event.getParameters();
        }

        // The type and action are reported by their numeric values.
        OCEngine.reportZ7ServiceLog(event.getLogTime(), event.getType().getNumber(),
                event.getAction().getNumber(), name, content);
    }
}
