/*
 * Asks the user what to do after the VPN was switched off, then may start it again. If the VPN is
 * already on, it forwards to HomeScreenActivity and finishes. Otherwise it resets the
 * permission-handled flag, listens for VPN status and shows a dialog worded for a shutdown by
 * another app or from the system bar. The VPN state broadcasts and the permission result both end
 * the activity.
 */
package com.pelvitec.vpnui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;
import com.pelvitec.vpnui.util.Z7Prefs;

public class PrepareVPN extends AppCompatActivity implements VPNStatusReceiver.Callback {
  
  private static final Logger logger = Logger.getLogger(
      PrepareVPN.class);
  protected String mClassname;
  private VPNStatusReceiver statusReceiver;
  private boolean disabledByThirdParty = false;
  private VPNHelper vpnHelper;
  
  public void startUpVPNService() {
    logger.debug("startUpVPNService.");
    vpnHelper.enable();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    mClassname = getClass().getSimpleName();
    vpnHelper = new VPNHelper(this);
    
    // Nothing needs asking when the VPN is already running, so the screen hands over to the home
    // screen straight away.
    if (Utils.isVPNEnabled()) {
      logger.debug("Prepare vpn oncreate.");
      Intent startMain = new Intent();
      startMain.setClass(getApplicationContext(), HomeScreenActivity.class);
      startMain
          .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(startMain);
      finish();
    } else {
      // With the flag reset, the button handlers can start the VPN unless the permission dialog is
      // marked handled during this visit.
      Z7Prefs.enableVPNPermissionDialogHandled(getApplicationContext(), false);
      // Created only in this branch, which is why onDestroy checks it for null. Its callbacks
      // finish the activity once the VPN changes state.
      statusReceiver = new VPNStatusReceiver(this);
      statusReceiver.register(getApplicationContext());
      disabledByThirdParty = getIntent()
          .getBooleanExtra("extra_vpn_disabled_by_third_party_app", false);
      logger.info("start vpn " + this + ", mIsDisabledByThirdpartyApp: " + disabledByThirdParty);
      showDisableVpnDialog();
    }
  }
  
  private void showDisableVpnDialog() {
    // The title and message depend only on the intent extra read in onCreate.
    String dialogHeading = disabledByThirdParty ?
        getString(R.string.disable_vpn_dialog_enable_again_title) :
        getString(R.string.disable_vpn_dialog_title);
    String dialogMessage = disabledByThirdParty ?
        getString(R.string.disable_vpn_from_third_party_app_dialog_content) :
        getString(R.string.disable_vpn_from_system_bar_dialog_content);
    
    new android.app.AlertDialog.Builder(PrepareVPN.this).setTitle(dialogHeading)
        .setMessage(dialogMessage).setPositiveButton(android.R.string.yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // The buttons swap meaning. After a shutdown by another app, "yes" restarts; after
                // a shutdown from the system bar, "no" restarts. Each restart happens only if the
                // VPN is still off and the permission dialog is unhandled.
                if (disabledByThirdParty) {
                  if (!Utils.isVPNEnabled() && !Z7Prefs
                      .isVPNPermissionDialogHandled(getApplicationContext())) {
                    startUpVPNService();
                  } else {
                    finish();
                  }
                } else {
                  finish();
                }
              }
            }).setNegativeButton(android.R.string.no,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (disabledByThirdParty) {
              finish();
            } else {
              if (!Utils.isVPNEnabled() && !Z7Prefs
                  .isVPNPermissionDialogHandled(getApplicationContext())) {
                startUpVPNService();
              } else {
                finish();
              }
            }
          }
        }).setCancelable(false).create().show();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    logger.debug(
        "onResume, isVPNEnabled:" + Utils.isVPNEnabled() + ", isVPNPermissionDialogHandled:"
            + Z7Prefs.isVPNPermissionDialogHandled(this));
  }
  
  @Override
  protected void onDestroy() {
    logger.info("onDestroy " + this);
    super.onDestroy();
    // Null when onCreate took the already-enabled branch.
    if (statusReceiver != null) {
      statusReceiver.unregister(getApplicationContext());
    }
  }
  
  @Override
  protected void onActivityResult(int request, int result, Intent data) {
    // VPNHelper handles the permission result first, and the activity then finishes whatever the
    // outcome was.
    vpnHelper.onActivityResult(request, result, data);
    finish();
  }
  
  @Override
  public void onVPNEnabled() {
    // The isFinishing check skips a second finish when a button or an activity result has already
    // ended the screen.
    if (!isFinishing()) {
      logger.debug("onVPNEnabled");
      finish();
    }
  }
  
  @Override
  public void onVPNDisabled(int reason) {
    if (!isFinishing()) {
      logger.debug("onVPNDisabled");
      finish();
    }
  }
  
}
