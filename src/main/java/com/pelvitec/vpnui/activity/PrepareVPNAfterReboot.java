/*
 * Restores the VPN after a reboot when the auto-restart preference allows it. onResume decides: if
 * the VPN is already on or auto-restart is off, the activity finishes. Without VPN permission it
 * shows the reboot dialog or, if that dialog is suppressed, enables the VPN directly. With
 * permission already granted, it feeds a successful result into onActivityResult. A status
 * receiver registered in onCreate and unregistered in onDestroy closes the screen once the VPN is
 * up. The dialog's checkbox stores "do not show again", and declining while that is checked turns
 * auto-restart off.
 */
package com.pelvitec.vpnui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;
import com.pelvitec.vpnui.util.Z7Prefs;

public class PrepareVPNAfterReboot extends AppCompatActivity implements VPNStatusReceiver.Callback {
  private static final Logger logger = Logger.getLogger(PrepareVPNAfterReboot.class);
  
  private VPNStatusReceiver statusReceiver;
  
  private VPNHelper vpnHelper;
  
  public void startUpVPNService() {
    vpnHelper.enable();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    logger.debug("onPause");
  }
  
  public void doNotStartVPNService() {
    logger.debug("Negative button clicked");
    
    // The dialog's No button stores the preference before calling here, so checking the box and
    // answering No disables auto-restart. Answering No without the box leaves auto-restart on, and
    // the dialog returns next time.
    if (!Z7Prefs.isShowRebootVPNConnectDialog(this)) {
      try {
        UIPreferenceProvider.getInstance().setVPNAutoRestartEnabled(false);
      } catch (Exception e) {
        logger.error("setting auto restart failed", e);
      }
    }
    
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.debug("onCreate");
    
    vpnHelper = new VPNHelper(this);
    
    statusReceiver = new VPNStatusReceiver(this);
    statusReceiver.register(this.getApplicationContext());
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Fallback used only if reading the preference throws. It is true on API levels above 21; on
    // 21 or lower it is false.
    boolean isVPNAutoStart =
        (Build.VERSION.SDK_INT > 21) ? true : false;
    try {
      isVPNAutoStart = UIPreferenceProvider.getInstance().getVPNAutoRestartEnabled();
    } catch (Exception e) {
      logger.error("getting auto restart vpn failed", e);
    }
    
    logger.debug("onResume, isVPNEnabled:" + Utils.isVPNEnabled() + ", isVPNAutoStart:" + isVPNAutoStart);
    if (!Utils.isVPNEnabled()) {
      if (isVPNAutoStart) {
        // VpnService.prepare returns an Intent while user consent is still needed, and null once
        // it has been granted.
        if (VpnService.prepare(this) != null) { // not prepared
          logger.debug("vpn does not have permission to restart");
          if (Z7Prefs.isShowRebootVPNConnectDialog(this)) {
            logger.debug("showing vpn restart dialog");
            showRebootDialog();
          } else {
            logger.debug("isShowRebootVPNConnectDialog: " + Z7Prefs.isShowRebootVPNConnectDialog(this) +
                "; starting VPN service");
            startUpVPNService();
          }
        } else {// prepared
          logger.debug("vpn permission already granted");
          // Takes the same path as a returned consent with RESULT_OK, so VPNHelper receives a
          // success and the activity then finishes.
          onActivityResult(2, RESULT_OK, null);
        }
      } else {
        finish();
      }
    } else {
      finish();
    }
  }
  
  private android.support.v7.app.AlertDialog rebootDialog;
  
  private void showRebootDialog() {
    // Built once and reused across onResume calls; the isShowing check below keeps a second resume
    // from showing it twice.
    if (rebootDialog == null) {
      View view = View.inflate(this, R.layout.dialog_checkbox, null);
      
      final CheckBox checkBox = (CheckBox) view.findViewById(com.pelvitec.util.R.id.checkbox);
      checkBox.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
      checkBox.setText(R.string.do_not_show_again);
      // Mirrors the stored preference inverted. Since this dialog is shown only while that
      // preference is true, the box starts unchecked.
      checkBox.setChecked(!Z7Prefs.isShowRebootVPNConnectDialog(this));
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          logger.debug("VPN auto restart don't show again isChecked: " + isChecked);
        }
      });
      
      rebootDialog = new android.support.v7.app.AlertDialog.Builder(this)
          .setTitle(R.string.dialog_reboot_heading).setMessage(R.string.dialog_reboot_content)
          .setView(view).setIcon(com.pelvitec.proxy.R.mipmap.ic_launcher)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              logger.debug("onPosBtnClicked");
              // Saved before starting the VPN, so the choice persists even if the VPN start fails.
              Z7Prefs.setShowRebootVPNConnectDialog(PrepareVPNAfterReboot.this, !checkBox.isChecked());
              startUpVPNService();
            }
          }).setNegativeButton(android.R.string.no,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  logger.debug("onNegBtnClicked");
                  Z7Prefs.setShowRebootVPNConnectDialog(PrepareVPNAfterReboot.this, !checkBox.isChecked());
                  doNotStartVPNService();
                }
              }).setCancelable(false).create();
    }
    
    if (!rebootDialog.isShowing()) {
      rebootDialog.show();
    }
  }
  
  @Override
  protected void onDestroy() {
    logger.info("onDestroy " + this);
    super.onDestroy();
    // Created in onCreate unconditionally, so no null check is needed here. Dismissing the dialog
    // keeps it from outliving the window.
    statusReceiver.unregister(this.getApplicationContext());
    dismissRebootDialogAndFinish();
  }
  
  @Override
  protected void onActivityResult(int request, int result, Intent data) {
    vpnHelper.onActivityResult(request, result, data);
    finish();
  }
  
  @Override
  public void onVPNEnabled() {
    if (!isFinishing()) {
      logger.debug("onVPNEnabled");
      dismissRebootDialogAndFinish();
    }
  }
  
  /**
   * Clearing the field means a later showRebootDialog builds a fresh dialog instead of reusing a
   * dismissed one.
   */
  private void dismissRebootDialogAndFinish() {
    if (rebootDialog != null) {
      if (rebootDialog.isShowing()) {
        rebootDialog.dismiss();
      }
      rebootDialog = null;
    }
    finish();
  }
  
  @Override
  public void onVPNDisabled(int reason) {
    // Only logged; the screen stays open so a pending reboot dialog can still be answered.
    if (!isFinishing()) {
      logger.debug("onVPNDisabled");
    }
  }
}
