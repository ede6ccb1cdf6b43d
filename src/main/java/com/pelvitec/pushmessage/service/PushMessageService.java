/*
 * Stubs out push-topic subscription and A/B testing: both static entry points only write a debug
 * log line, and abTesting never calls the supplied listener.
 */
package com.pelvitec.pushmessage.service;

import com.pelvitec.util.Logger;

public class PushMessageService {
    private final static Logger logger = Logger.getLogger(PushMessageService.class);

    public static void subscribeToTopic() {
        logger.debug("subscribeToTopic is not implemented in China release ");
    }

    public interface ABTestOnCompleteListener {
        public void onComplete(String tag);
    }

    public static void abTesting(int caseCode, ABTestOnCompleteListener listener) {
        logger.debug("abTesting is not implemented in China release ");
    }
}
