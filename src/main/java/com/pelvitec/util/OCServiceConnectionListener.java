/*
 * Declares a single no-argument onConnected callback for listeners to implement.
 */
package com.pelvitec.util;

public interface OCServiceConnectionListener {
    void onConnected();
}
