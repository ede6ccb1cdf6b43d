/*
 * A screen with no layout of its own that opens the device administrator settings through
 * OCDeviceAdminUtil and closes itself afterwards. It finishes at once if admin is already active
 * or if the settings cannot be opened. Otherwise it finishes on the first activity result,
 * whatever the request code.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;

public class EnableDeviceAdminFromNotification extends Activity {

    private static final Logger logger = Logger.getLogger(EnableDeviceAdminFromNotification.class);

    protected String mClassname;

    private OCDeviceAdminUtil deviceAdminUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("PrepareVPNFromNotification oncreate.");
        // Takes the runtime class's simple name, so a subclass reports its own name.
        mClassname = this.getClass().getSimpleName();
        deviceAdminUtil = new OCDeviceAdminUtil(this);
        if (deviceAdminUtil.isActiveAdmin()) {
            logger.debug("Device Admin is active.");
            finish();
        } else if (!deviceAdminUtil.openDeviceAdmin(this, 2)) {
            logger.error("Device admin settings not found");
            Toast.makeText(this, R.string.device_admin_not_supported, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("onResume, isActiveAdmin:" + deviceAdminUtil.isActiveAdmin());
    }

    @Override
    protected void onDestroy() {
        logger.info("onDestroy " + this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult, request " + requestCode + ", result " + resultCode);
        // Ignores the request and result codes, so the screen closes whether or not admin was
        // granted; onResume only logs the status.
        finish();
    }
}
