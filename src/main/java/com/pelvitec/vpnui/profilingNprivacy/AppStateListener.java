package com.pelvitec.vpnui.profilingNprivacy;

import com.pelvitec.app.AppService;

/**
 * Told by AppService when an app of the detail screen's type was updated elsewhere (a decision on
 * a new item); the screen reloads when it is its app.
 */
class AppStateListener implements AppService.AppListener {
    private final AppDetailActivity activity;

    AppStateListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAppChanged(final String packageName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (packageName.equals(activity.appPackage)) {
                    AppDetailActivity.reloadApp(activity, packageName);
                }
            }
        });
    }
}
