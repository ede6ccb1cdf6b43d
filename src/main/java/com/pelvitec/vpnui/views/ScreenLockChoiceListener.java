package com.pelvitec.vpnui.views;

/**
 * Told what the user chose in the {@link ScreenLockDialogFragment}.
 */
public interface ScreenLockChoiceListener {

    /** Go on with the screen lock as it is. */
    void keepScreenLock();

    /** Have the app set the screen lock. */
    void resetScreenLock();
}
