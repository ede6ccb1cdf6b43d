package com.pelvitec.vpnui.views;

import android.graphics.drawable.Drawable;

/**
 * A tab with a warning panel (title, text, icon, action button) that a {@link RefreshTask} can
 * fill; while it does, the panel's action button goes to the task.
 */
public interface WarningPanel {

    void setWarningIcon(Drawable icon);

    void setRefreshTask(RefreshTask task);

    void showWarning(String title, CharSequence description, String buttonLabel, boolean buttonVisible);

    void setWarningVisible(boolean visible);
}
