/*
 * Tracks the night bits of the UI mode in a lazily created singleton and calls registered
 * listeners when they change. The constructor reads the current mode from the shared context.
 * updateNightMode is then fed new configurations and notifies only on an actual change, so
 * repeated updates with the same mode are silent.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.res.Configuration;

import com.pelvitec.client.core.Z7Shared;

import java.util.ArrayList;
import java.util.List;

public class NightModeHelper {
    private static NightModeHelper instance;

    // -1 means the night mode is not known yet
    private int currentNightMode = -1;
    private List<NightModeChangeListener> listeners;

    public interface NightModeChangeListener {
        void onNightModeChange();
    }

    private NightModeHelper() {
        currentNightMode = getCurrentNightMode(Z7Shared.context);
        listeners = new ArrayList<>();
    }

    public static NightModeHelper getInstance() {
        if (instance == null) {
            instance = new NightModeHelper();
        }
        return instance;
    }

    public void notifyListeners() {
        for (NightModeChangeListener listener : listeners) {
            listener.onNightModeChange();
        }
    }

    public void addListener(NightModeChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NightModeChangeListener listener) {
        listeners.remove(listener);
    }

    public void updateNightMode(Configuration configuration) {
        // Keeps only the night bits of uiMode, such as UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO, so
        // changes to other uiMode bits do not count.
        int newNightMode = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK);

        if(currentNightMode == -1 ) {
            currentNightMode = newNightMode;
       } else {
            if(currentNightMode != newNightMode) {
                currentNightMode = newNightMode;
                notifyListeners();
            }
        }
    }

    /**
     * Reads the masked night bits from the given context's configuration without touching stored
     * state.
     */
    public int getCurrentNightMode(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
