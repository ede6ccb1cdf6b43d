package com.pelvitec.vpnui.views;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;

/**
 * Run when a tab comes to the front: checks off the UI thread that the engine answers. If it does
 * not, the tab's panel says so and its action button retries (performAction) or closes the
 * notice (dismiss).
 */
public class RefreshTask extends AsyncTask<Object, Void, Boolean> {
    private final Activity activity;
    private final WarningPanel panel;

    public RefreshTask(Activity activity, WarningPanel panel) {
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            return AppService.getInstance().isEngineConnected();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (connected || activity.isFinishing()) {
            return;
        }
        panel.setWarningVisible(true);
        panel.showWarning("Service not ready", "Open Channel's service is starting; usage and limits show once it runs.",
                "Retry", true);
        panel.setWarningIcon(activity.getResources().getDrawable(R.drawable.warningsign));
        panel.setRefreshTask(this);
    }

    /** The panel's action button: check again. */
    public void performAction() {
        dismiss();
        new RefreshTask(activity, panel).execute((Object) null);
    }

    /** Closes the notice. */
    public void dismiss() {
        panel.setWarningVisible(false);
    }
}
