/*
 * Wraps an Android Handler bound to the given Looper so that every message sent or obtained
 * through it is logged at trace level, with the code's name supplied by the subclass's
 * whatToString. Messages reach the subclass's doHandle through the inner MessageHandler on the
 * Looper's thread, which also logs how long each one took. The post methods and hasMessages pass
 * straight through with no logging.
 */
package com.pelvitec.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Wraps a {@link Handler} and logs messages and their handling time if trace
 * level is enabled.
 */
public abstract class HandlerWithLogging {

    private final Handler handler;
    private final Logger logger;

    public HandlerWithLogging(Looper l, Logger logger) {
        // MessageHandler is an inner class, so it reads this wrapper's logger and calls the
        // subclass's abstract methods.
        this.handler = new MessageHandler(l);
        this.logger = logger;
    }
    
    /**
     * Returns a readable name of the message code
     */
    abstract protected String whatToString(int what);
    
    /**
     * Actual handling of the message
     */
    abstract protected void doHandle(Message msg);

    public void sendEmptyMessage(int what) {
        // whatToString runs only when trace is on, so it must accept any code a caller sends.
        if (Logger.isTrace()) logger.trace("[sendEmptyMessage] what: " + whatToString(what));
        handler.sendEmptyMessage(what);
    }

    public Message obtainMessage(int what, int arg1, int arg2) {
        if (Logger.isTrace()) logger.trace("[obtainMessage] what: " + whatToString(what) + ", arg1: " + arg1 + ", arg2: " + arg2);
        return handler.obtainMessage(what, arg1, arg2);
    }

    public Message obtainMessage(int what, Object obj) {
        if (Logger.isTrace()) logger.trace("[obtainMessage] what: " + whatToString(what) + " obj: " + (obj == null ? "null" : obj.toString()));
        return handler.obtainMessage(what, obj);
    }

    public void sendEmptyMessageDelayed(int what, long delay) {
        if (Logger.isTrace()) logger.trace("[sendEmptyMessageDelayed] what: " + whatToString(what) + ", delay: " + delay);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public void removeMessages(int what) {
        if (Logger.isTrace()) logger.trace("[removeMessages] what: " + whatToString(what));
        handler.removeMessages(what);
    }

    public void sendMessage(Message m) {
        // m must be non-null, since m.what is read before it is sent.
        if (Logger.isTrace()) logger.trace("[sendMessage] what: " + whatToString(m.what));
        handler.sendMessage(m);
    }

    public void sendMessageAtTime(Message m, long time) {
        if (Logger.isTrace()) logger.trace("[sendMessageAtTime] what: " + whatToString(m.what) + ", time: " + time);
        handler.sendMessageAtTime(m, time);
    }

    public boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * A posted Runnable is run by the Handler itself, so it never reaches doHandle or its timing
     * log.
     */
    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    
    private final class MessageHandler extends Handler {
        public MessageHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            if (Logger.isTrace()) logger.trace("[doHandle] what: " + whatToString(msg.what));
            // The duration uses wall-clock time, so a clock change during doHandle can skew the
            // logged value.
            final long start = System.currentTimeMillis();
            
            try {
                doHandle(msg);
            } catch (Exception e) {
                if (Logger.isError()) logger.error("Error while handling message", e);
            }
            
            if (Logger.isTrace()) logger.trace("[doHandle] what: " + whatToString(msg.what) + " took: " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
