/*
 * Queries whether the device is on a non-Wi-Fi network and has data activity.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

public interface RadioState {
    boolean isInMobileNetwork();
    
    boolean isDataActive();
}
