/*
 * Lists DNS server choices in a RecyclerView and applies the user's pick to the VPN. The list
 * comes from DNSServer.SUPPORTED_DNS_LIST, seeded with the current user servers when they can be
 * read, with a fallback to the plain list on any exception. Tapping a server row stores and
 * applies that server; tapping the custom header opens a dialog whose values are stored, shown in
 * the row and applied. Applying writes both servers to ServiceAPIManager and restarts the VPN, and
 * the adapter's toggles also trigger restarts.
 */
package com.pelvitec.vpnui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.activity.data.DNSServer;
import com.pelvitec.vpnui.adapters.DNSItemAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.RecyclerViewItemClickHelper;
import com.pelvitec.vpnui.views.viewholders.DNSCustomSettingViewHolder;

import java.util.ArrayList;

/**
 * DNSSelection class is Activity for selecting one of the preconfigured
 * DNS servers or entering custom ones
 * 
 * @see SettingsBaseActivity
 * 
 */
public class DNSSelection extends SettingsBaseActivity implements DNSItemAdapter.DNSItemChanged {

  /**
   * Last manual entries, loaded from preferences in onCreate and updated on save; they prefill the
   * dialog fields.
   */
  private String manualDnsPrimary;
  private String manualDnsSecondary;
  private DNSItemAdapter adapter;

  @BindView(R.id.recycleView)
  RecyclerView recycleView;

  ArrayList<DNSServer> dnsServers = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dns_selection);
    ButterKnife.bind(this);
    getToolbar(getString(R.string.dns_selection_title), true);
    // Any exception while reading the custom-DNS flag or the current servers falls back to the
    // list without user servers.
    try{
      dnsServers = DNSServer.SUPPORTED_DNS_LIST(UIPreferenceProvider.getInstance().isCustomDNSSet(), ServiceAPIManager.getInstance().getUserDnsServer1(), ServiceAPIManager.getInstance().getUserDnsServer2());
    }catch (Exception ex){ex.printStackTrace();
      dnsServers = DNSServer.SUPPORTED_DNS_LIST();
    }

    manualDnsPrimary = UIPreferenceProvider.getInstance().getManualDnsServer1();
    manualDnsSecondary = UIPreferenceProvider.getInstance().getManualDnsServer2();
    setupRecyclerView();
  }

  public void manualDNSClick(View view) {
    // The holder wraps the tapped header view, so the dialog can update its texts and check state;
    // cancelling unchecks it.
    final DNSCustomSettingViewHolder holder = new DNSCustomSettingViewHolder(view);
    View promptView = getLayoutInflater().inflate(R.layout.dns_entry_dialog, null);
    final EditText editTextPrimary = (EditText) promptView.findViewById(R.id.dns_primary);
    editTextPrimary.setText(manualDnsPrimary);
    final EditText editTextSecondary = (EditText) promptView.findViewById(R.id.dns_secondary);
    editTextSecondary.setText(manualDnsSecondary);
    new AlertDialog.Builder(this).setView(promptView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        saveManualDns(editTextPrimary, editTextSecondary, holder);
      }
    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        holder.setChecked(false);
      }
    }).setTitle(R.string.custom_dns_dialog_title).setMessage(R.string.custom_dns_dialog_desc).show();
  }

  /**
   * Values are saved exactly as typed, including empty strings. The order is: persist them, log
   * them, update the row, mark manual DNS selected in the adapter, then apply them, which restarts
   * the VPN.
   */
  private void saveManualDns(EditText editTextPrimary, EditText editTextSecondary, DNSCustomSettingViewHolder holder) {
    UIPreferenceProvider.getInstance().setManualDNSSet(true);
    manualDnsPrimary = editTextPrimary.getText().toString();
    UIPreferenceProvider.getInstance().setManualDnsServer1(manualDnsPrimary);
    manualDnsSecondary = editTextSecondary.getText().toString();
    UIPreferenceProvider.getInstance().setManualDnsServer2(manualDnsSecondary);

    AnalyticsLogger.logUserDNS(manualDnsPrimary, manualDnsSecondary);
    holder.setDnsPrimary(manualDnsPrimary);
    holder.setDnsSecondary(manualDnsSecondary);
    holder.setChecked(true);
    adapter.setManualDNSSelected();
    applyUserDnsServers(manualDnsPrimary, manualDnsSecondary);
  }

  /**
   * Exceptions are logged and not rethrown; if setting the first server succeeds and the second
   * call throws, the restart is skipped.
   */
  private void applyUserDnsServers(final String server1, final String server2){
    try{
      ServiceAPIManager.getInstance().setUserDnsServer1(server1);
      ServiceAPIManager.getInstance().setUserDnsServer2(server2);
      vpnHelper.restartVPNAfterDnsChanged();
    }catch (Exception e){LOG.error(e);}
  }

  private void setupRecyclerView() {
    adapter = new DNSItemAdapter(getDnsServers(), this);
    boolean isHeadOnlyMode = false;
    // Head-only mode is the inverse of the DNS proxy state, and it defaults to false if reading
    // that state throws.
    try{ isHeadOnlyMode = !ServiceAPIManager.getInstance().isDnsProxyEnabled();}catch (Exception e){isHeadOnlyMode = false;}
    adapter.setIsHeadOnlyMode(isHeadOnlyMode);
    recycleView.setHasFixedSize(true);
    recycleView.setAdapter(adapter);
    recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    RecyclerViewItemClickHelper.addTo(recycleView).setOnItemClickListener(new RecyclerViewItemClickHelper.OnItemClickListener() {
      @Override
      public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
        /**
         * click listener for choosing DNS server Incase Custom DNS is clicked,
         * a dialog is shown for allowing the user to type in values for primary
         * and secondary DNS servers
         */
        if (adapter.isDNSServer(position)) {
          selectDnsServer(position);
        } else if(adapter.isHeaderCustomDNS(position)){
          manualDNSClick(v);
        }
      }
    });
  }

  private void selectDnsServer(final int pos){
    DNSServer dnsServer = adapter.getItem(pos);
    // set the checked item preference and apply the selected servers
    AnalyticsLogger.logUserDNS(dnsServer.getPrimaryDNS(), dnsServer.getSecondaryDNS());
    // A preconfigured pick sets the custom-DNS flag, while saveManualDns sets the separate
    // manual-DNS flag.
    UIPreferenceProvider.getInstance().setCustomDNSSet(true);
    adapter.setCustomDNSSelected(pos);
    applyUserDnsServers(dnsServer.getPrimaryDNS(), dnsServer.getSecondaryDNS());
  }

  /**
   * @return the DNS servers shown in the list
   */
  private ArrayList<DNSServer> getDnsServers() {
    return dnsServers;
  }

  /**
   * The proxy and system toggles restart through the DNS-specific call, while the block toggle
   * does a full restart.
   */
  @Override
  public void onDNSProxyToggle(boolean isEnabled) {
    vpnHelper.restartVPNAfterDnsChanged();
  }

  @Override
  public void onDNSBlockToggle(boolean isChecked) {
    vpnHelper.restart();
  }


  @Override
  public void onDNSSystemToggle() {
    vpnHelper.restartVPNAfterDnsChanged();
  }
}
