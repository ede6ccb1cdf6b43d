/*
 * Base class that calls its registered listeners when a subclass reports a change through
 * notifyOnChangeListeners.
 */
package com.pelvitec.asimov.update.configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenableConfiguration implements UpdateConfiguration{
		
    /**
     * Copy-on-write lets listeners add or remove listeners during notification; a listener added
     * twice is called twice.
     */
    List<OnChangeListener> listeners = new CopyOnWriteArrayList<OnChangeListener>();

    protected void notifyOnChangeListeners() {
        for (OnChangeListener listener : listeners) {
            listener.onChange();
        }
    }


    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }
}
