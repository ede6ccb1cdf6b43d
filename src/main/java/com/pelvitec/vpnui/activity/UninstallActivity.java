package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvitec.vpnui.util.OCDeviceAdminUtil;

/**
 * No UI: hands this app to the system's uninstaller, then finishes. An active device admin is
 * removed first, as Android does not uninstall one.
 */
public class UninstallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new OCDeviceAdminUtil(this).uninstallSelf();
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
        finish();
    }
}
