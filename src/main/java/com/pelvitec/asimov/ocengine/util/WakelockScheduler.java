/*
 * Runs OCEngine wakelock tasks on a background HandlerThread rather than on the caller's thread.
 * Callers post a task type with a delay through the lazily created singleton, and the TaskHandler
 * later passes that type to OCEngine.executeWakelockTask. Pending tasks are keyed only by type.
 * Type 3 first collects a dumpsys query result; every other type receives an empty string.
 */
package com.pelvitec.asimov.ocengine.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

/**
 * Schedules wakelock tasks of OCEngine on a dedicated handler thread.
 */

public class WakelockScheduler {
  private static final Logger               log       = Logger.getLogger(WakelockScheduler.class);
  /**
   * Volatile is required by the double-checked locking in getInstance, so other threads never see
   * a partly constructed instance.
   */
  private static volatile WakelockScheduler mInstance = null;
  private Handler                           mHandler;

  private WakelockScheduler() {
    HandlerThread ht = Utils.getHandlerThread("WakelockScheduler", true);
    // The handler is bound to the background thread's looper, so handleMessage and any dumpsys
    // query run there and not on the caller's thread.
    mHandler = new TaskHandler(ht.getLooper());
  }

  public static WakelockScheduler getInstance() {
    if (mInstance == null) {
      synchronized (WakelockScheduler.class) {
        if (mInstance == null) {
          mInstance = new WakelockScheduler();
          if (Logger.isDebug()) log.debug("::createInstance() Instance created");
        }
      }
    }
    return mInstance;
  }

  /**
   * Schedules the task of the given type after the given delay in milliseconds.
   */
  public void schedule(int type, int delay) {
    // The type becomes Message.what, and that value later selects the task. Android measures the
    // delay against uptime, so time spent in deep sleep is not counted.
    mHandler.sendEmptyMessageDelayed(type, delay);
  }

  /**
   * Removes every pending message with this type; a task already running in handleMessage is not
   * stopped.
   */
  public void cancel(int type) { mHandler.removeMessages(type); }

  class TaskHandler extends Handler {
    private static final int QUERY_DUMPSYS_POWER = 3;

    public TaskHandler(Looper lp) {
      super(lp);
    }

    @Override
    public void handleMessage(Message msg) {
      if (Logger.isFineTrace()) log.finetrace("OCEngine.onWakelockTaskScheduled(), type:" + msg.what);
      String dumpContent = "";
      if (msg.what == QUERY_DUMPSYS_POWER) {
        // This query runs on the scheduler thread, so later tasks wait until it returns.
        dumpContent = OCEngine.queryDumpsysCmd();
      }
      OCEngine.executeWakelockTask(msg.what, dumpContent);
    }
  }
}
