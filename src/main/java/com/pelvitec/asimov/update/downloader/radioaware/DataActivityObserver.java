/*
 * Callback made when a listener detects mobile data activity.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

public interface DataActivityObserver {

    public void dataActivated();
}
