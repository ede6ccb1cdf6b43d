/*
 * Screen that asks the user to turn on the VPN, then opens the home screen once the VPN reports it
 * has started. onCreate stores this activity in the inherited stateListener field, builds a
 * progress dialog the user cannot cancel, and wires up the two policy links and the okay button.
 * Tapping okay hides the button, shows the starting text and the dialog, and calls
 * vpnHelper.enable(). The base class callbacks onVPNEnabled and onVPNDisabled hand over to
 * onVpnStarted and onVpnStopped, which dismiss the dialog and then either launch the home screen
 * or bring back the okay button. The dialog sits in a static field shared by every instance, so
 * onDestroy clears that field only when it still holds this instance's dialog.
 */
package com.pelvitec.vpnui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.logging.Logger;
import com.umeng.analytics.MobclickAgent;

public class AdBlockEnableVPN
  extends VPNBaseActivity
  implements VpnStateListener
{
  /**
   * Static so the click listener and the VPN callbacks can reach it. It holds the dialog of
   * whichever instance ran onCreate last.
   */
  static ProgressDialog progressDialog;
  private static final Logger LOG = Logger.getLogger(AdBlockEnableVPN.class);
  TextView okayButton;
  TextView startingVpnView;
  /**
   * The dialog this instance created, so onDestroy can dismiss its own dialog even after a later
   * instance has replaced the static one.
   */
  private ProgressDialog ownDialog;
  private TextView privacyPolicyView;
  private TextView termsPolicyView;
  
  static void openPrivacyPolicy(AdBlockEnableVPN activity)
  {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/privacy/")));
  }
  
  static void openTermsOfService(AdBlockEnableVPN activity)
  {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/terms/")));
  }
  
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.ad_block_enable_vpn);
    // Stores this activity in the inherited field as the VpnStateListener it implements.
    stateListener = this;
    progressDialog = new ProgressDialog(this);
    this.ownDialog = progressDialog;
    // Neither back nor a touch outside closes the dialog; only onVpnStarted, onVpnStopped or
    // onDestroy dismiss it.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage("Enabling VPN, please wait...");
    initToolbar(this,R.string.enable_vpn);
    this.privacyPolicyView = ((TextView)findViewById(R.id.PrivacyPolicy));
    this.privacyPolicyView.setOnClickListener(new PrivacyPolicyClickListener(this));
    this.termsPolicyView = ((TextView)findViewById(R.id.TermsPolicy));
    this.termsPolicyView.setOnClickListener(new TermsPolicyClickListener(this));
    this.startingVpnView = ((TextView)findViewById(R.id.startingVpn));
    // The starting text stays hidden until okay is tapped. onStart, onResume and onVpnStopped all
    // return the screen to this state.
    this.startingVpnView.setVisibility(View.GONE);
    this.okayButton = ((Button)findViewById(R.id.okayButton));
    this.okayButton.setOnClickListener(new OkayClickListener(this));
  }
  
  public boolean onOptionsItemSelected(MenuItem menuitem)
  {
    boolean flag = true;
    // An item with this id goes back and reports handled with true; any other item is left to the
    // superclass, whose result is returned.
    if (menuitem.getItemId() == 0x102002c) {
      onBackPressed();
    } else {
      flag = super.onOptionsItemSelected(menuitem);
    }
    return flag;
  }
  
  @Override
  public void onVpnStarted()
  {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // The flag reads true when absent, and is written false the first time this runs; after that
    // the check finds false and writes nothing. commit() saves synchronously.
    if (getApplicationContext().getSharedPreferences("vpn_prefs", 0).getBoolean("show_toast", true)) {
      getApplicationContext().getSharedPreferences("vpn_prefs", 0).edit().putBoolean("show_toast", false).commit();
    }
    Intent localIntent = new Intent(this, AdBlockHomeScreen.class);
    // CLEAR_TASK together with NEW_TASK replaces the whole task with the home screen, so pressing
    // back there does not return here.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(localIntent);
  }
  
  @Override
  public void onVpnPending() {}
  
  @Override
  public void onVpnError() {}
  
  @Override
  public void onVpnStopped()
  {
    // Puts the screen back as it was before the tap so the user can try again. Each null check
    // lets this run even if that field has not been set.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (this.startingVpnView != null) {
      this.startingVpnView.setVisibility(View.GONE);
    }
    if (this.okayButton != null) {
      this.okayButton.setVisibility(View.VISIBLE);
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }
  
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
    // Resetting here and in onStart means a screen returning while a start was pending shows the
    // okay button again, not an old starting message.
    this.startingVpnView.setVisibility(View.GONE);
    this.okayButton.setVisibility(View.VISIBLE);
  }
  
  protected void onStart()
  {
    super.onStart();
    Analytics.trackEvent("AbBlockEnableVPN", "Entering_VPN_Install");
    this.startingVpnView.setVisibility(View.GONE);
    this.okayButton.setVisibility(View.VISIBLE);
  }
  
  protected void onStop()
  {
    super.onStop();
    Analytics.trackEvent("AdBlockEnableVPN", "Leaving_VPN_Install");
  }

  protected void onDestroy()
  {
    // progressDialog is shared and static. It is set to null only if it still refers to this
    // instance's dialog, so a newer instance's dialog survives this one being destroyed.
    if (this.ownDialog != null) {
      this.ownDialog.dismiss();
      if (progressDialog == this.ownDialog) {
        progressDialog = null;
      }
      this.ownDialog = null;
    }
    super.onDestroy();
  }

  /** The VPN status this screen receives: how starting the VPN went. */
  @Override
  public void onVPNEnabled()
  {
    // The base class runs its handling first, then this screen moves on to the home screen.
    super.onVPNEnabled();
    onVpnStarted();
  }

  @Override
  public void onVPNDisabled(int reason)
  {
    // The reason goes only to the base class; this screen restores the okay button whatever the
    // reason.
    super.onVPNDisabled(reason);
    onVpnStopped();
  }

  /**
   * Keeps the activity so this static listener can open the privacy page for it.
   */
  static final class PrivacyPolicyClickListener implements View.OnClickListener
  {
    private final AdBlockEnableVPN activity;

    PrivacyPolicyClickListener(AdBlockEnableVPN activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      openPrivacyPolicy(this.activity);
    }
  }

  /**
   * Keeps the activity so this static listener can open the terms page for it.
   */
  static final class TermsPolicyClickListener implements View.OnClickListener
  {
    private final AdBlockEnableVPN activity;

    TermsPolicyClickListener(AdBlockEnableVPN activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      openTermsOfService(this.activity);
    }
  }

  /** Starts the VPN, showing the starting state until the VPN reports started or stopped. */
  static final class OkayClickListener implements View.OnClickListener
  {
    private final AdBlockEnableVPN activity;

    OkayClickListener(AdBlockEnableVPN activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      // Hiding the button first means it cannot be tapped again while the start is under way;
      // onVpnStopped, onResume or onStart shows it again.
      this.activity.okayButton.setVisibility(View.GONE);
      this.activity.startingVpnView.setVisibility(View.VISIBLE);
      // This is the static dialog, set by the most recent onCreate of any instance.
      progressDialog.show();
      this.activity.vpnHelper.enable();
    }
  }
}
