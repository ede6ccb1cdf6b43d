package com.pelvitec.vpnui.activity;

import android.view.MenuItem;
import android.view.View;

/**
 * Base of the settings and list screens: the toolbar's Up goes back.
 */
public abstract class SettingsBaseActivity extends VPNBaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Hides the navigation bar while the screen is shown (immersive). */
    protected void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
