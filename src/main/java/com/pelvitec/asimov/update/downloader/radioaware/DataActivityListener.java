/*
 * Contract for a source that reports data activity to one observer between start and stop.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

public interface DataActivityListener {

    public void startListening();
    
    public void stopListening();

    public void setDataActivityObserver(DataActivityObserver dataActivityObserver);
}
