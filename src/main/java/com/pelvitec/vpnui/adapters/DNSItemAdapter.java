/*
 * Drives the DNS settings screen as one RecyclerView list: a fixed block of header rows (titles,
 * on/off switches and a manual DNS row) followed by one row per DNSServer from the list passed in.
 * HeaderPositions maps each header to its row, and that layout depends on isDNSDefaultMode():
 * below Lollipop the proxy switch is absent and every later header moves up one row.
 * getItemViewType() classifies a position against those rows, onCreateViewHolder() inflates the
 * matching holder, and onBindViewHolder() fills it from UIPreferenceProvider or ServiceAPIManager.
 * Switch changes go to the service, are reported through DNSItemChanged, and then rebind the whole
 * list with notifyDataSetChanged().
 */
package com.pelvitec.vpnui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.activity.data.DNSServer;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.views.viewholders.DNSCustomSettingViewHolder;
import com.pelvitec.vpnui.views.viewholders.DNSItemViewHolder;
import com.pelvitec.vpnui.views.viewholders.DNSSwitchHeader;
import com.pelvitec.vpnui.views.viewholders.TitleHeaderItem;

import java.util.ArrayList;

public class DNSItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger logger = Logger.getLogger(DNSItemAdapter.class);

    /**
     * Row indices of the header rows, each recomputed per call from isDNSDefaultMode(). On
     * Lollipop and above the rows run 0 settings title, 1 proxy switch, 2 block switch, 3 system
     * DNS switch, 4 manual title, 5 manual DNS row, 6 public title. Below Lollipop the proxy
     * switch returns -1, which no position matches, and the rest shift down by one.
     */
    private static class HeaderPositions {
        public static int settingsTitlePosition() {
            return 0;
        }
        public static int proxySwitchPosition() {
            return (isDNSDefaultMode()) ? -1 : 1;
        }
        public static int blockSwitchPosition() {
            return (isDNSDefaultMode()) ? 1 : 2;
        }
        public static int systemDnsPosition() {
            return (isDNSDefaultMode()) ? 2 : 3;
        }
        public static int manualTitlePosition() {
            return (isDNSDefaultMode()) ? 3 : 4;
        }
        public static int customHeaderPosition() {
            return (isDNSDefaultMode()) ? 4 : 5;
        }
        public static int publicTitlePosition() {
            return (isDNSDefaultMode()) ? 5 : 6;
        }
    }

    /**
     * True below Lollipop, the mode with no DNS proxy switch; it also makes isHeadOnlyMode()
     * return false.
     */
    public static boolean isDNSDefaultMode() {
        return !Utils.isLollipopAndAbove();
    }

    /**
     * the view types of data in recycler view
     */
    private static final int DATA_TYPE = 4;
    /**
     * Values returned by getItemViewType() and switched on in onCreateViewHolder(); any value
     * other than SWITCH_TYPE, CUSTOM_TYPE or TITLE_TYPE gets a DNSItemViewHolder.
     */
    private static final int SWITCH_TYPE = 1;
    private static final int CUSTOM_TYPE = 2;
    private static final int TITLE_TYPE = 3;

    /**
     * Holds the caller's list by reference, so the select methods change the enabled flags on the
     * caller's DNSServer objects.
     */
    private final ArrayList<DNSServer> dnsServers;
    private DNSItemChanged dnsItemListener;
    /**
     * Set only through setIsHeadOnlyMode(). The proxy switch turns it on when the proxy is
     * switched off, which shrinks the list to its first two rows.
     */
    private boolean headOnlyMode = false;


    public DNSItemAdapter(ArrayList<DNSServer> dnsServers, DNSItemChanged changed) {
        this.dnsServers = dnsServers;
        this.dnsItemListener = changed;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == SWITCH_TYPE) {
            View switchHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dns_switch_header, parent, false);
            viewHolder = new DNSSwitchHeader(switchHeaderView);
        }else if (viewType == CUSTOM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dns_server_item, parent, false);
            viewHolder = new DNSCustomSettingViewHolder(view);
        }else if (viewType == TITLE_TYPE) {
            View titleItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_title_item, parent, false);
            viewHolder = new TitleHeaderItem(titleItem);
        }else{
            View syncOnWifi = LayoutInflater.from(parent.getContext()).inflate(R.layout.dns_server_item, parent, false);
            viewHolder = new DNSItemViewHolder(syncOnWifi);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The manual DNS row is rebuilt on each bind from the stored manual servers rather than
        // taken from dnsServers, and shows as enabled when a manual DNS is set in preferences.
        // Marking the holder non-recyclable keeps RecyclerView from reusing it for another row.
        if (holder instanceof DNSCustomSettingViewHolder) {
            /* custom DNS header */
            DNSServer dnsItem = new DNSServer(holder.itemView.getContext().getString(R.string.manual_dns_name),
                    UIPreferenceProvider.getInstance().getManualDnsServer1(),
                    UIPreferenceProvider.getInstance().getManualDnsServer2(), "");
            dnsItem.setEnabled(UIPreferenceProvider.getInstance().isManualDNSSet());
            ((DNSCustomSettingViewHolder) holder).bindData(dnsItem);
            holder.setIsRecyclable(false);

        } else if (holder instanceof DNSItemViewHolder) {
            /* DNS Item */
            DNSServer dns = getItem(position);
            ((DNSItemViewHolder) holder).bindData(dns);

        } else if (holder instanceof DNSSwitchHeader) {
            // Switch rows are also kept out of recycling; which setting a switch row shows is
            // decided only by its position in the checks below.
            holder.setIsRecyclable(false);

            // The proxy switch row exists only on Lollipop and above. Its checked state is read
            // from the service before this binding's listener is attached, and it shows as off if
            // the read throws.
            if (position == HeaderPositions.proxySwitchPosition()) {
                /* DNS ON/OFF toggle */
                try {
                    ((DNSSwitchHeader) holder).setTitle(holder.itemView.getContext().getString(R.string.dns_proxy_switch_title));
                    ((DNSSwitchHeader) holder).setDescription(holder.itemView.getContext().getString(R.string.dns_proxy_switch_desc));
                    ((DNSSwitchHeader) holder).setDNSChecked(ServiceAPIManager.getInstance().isDnsProxyEnabled());
                } catch (Exception e) {
                    logger.error(e);
                    ((DNSSwitchHeader) holder).setDNSChecked(false);
                }
                ((DNSSwitchHeader) holder).setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // If a call here throws, the head-only change and the listener callback
                        // are skipped, but the list is still rebound below, so the switch is
                        // redrawn from the state the service reports.
                        try {
                            AnalyticsLogger.logEnableFeature("DNS_PROXY", isChecked);
                            ServiceAPIManager.getInstance().enableDnsProxy(isChecked);
                            // Switching the proxy off sets head-only mode, so getItemCount()
                            // returns 2 and only the settings title and this switch stay visible;
                            // switching it on brings back all rows.
                            setIsHeadOnlyMode(!isChecked);
                            dnsItemListener.onDNSProxyToggle(isChecked);
                        }catch (Exception e){
                            logger.error(e);
                        }
                        notifyDataSetChanged();
                    }
                });

            } else if (position == HeaderPositions.blockSwitchPosition()) {
                /* DNS black list toggle */
                ((DNSSwitchHeader) holder).setTitle(holder.itemView.getContext().getString(R.string.dns_request_block_title));
                ((DNSSwitchHeader) holder).setDescription(holder.itemView.getContext().getString(R.string.dns_request_block_desc));
                // A failed read of the block state shows the switch as off.
                try {
                    ((DNSSwitchHeader) holder).setDNSChecked(ServiceAPIManager.getInstance().isDnsBlockEnabled());
                } catch (Exception e) {
                    logger.error(e);
                    ((DNSSwitchHeader) holder).setDNSChecked(false);
                }
                ((DNSSwitchHeader) holder).setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same sequence as the proxy switch, without touching head-only mode.
                        try {
                            AnalyticsLogger.logEnableFeature("DNS_BLOCK", isChecked);
                            ServiceAPIManager.getInstance().enableDnsBlock(isChecked);
                            dnsItemListener.onDNSBlockToggle(isChecked);
                        }catch (Exception e){
                            logger.error(e);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else if (position == HeaderPositions.systemDnsPosition()) {
                /* use system dns header */
                ((DNSSwitchHeader) holder).setTitle(holder.itemView.getContext().getString(R.string.system_dns_title));
                ((DNSSwitchHeader) holder).setDescription(holder.itemView.getContext().getString(R.string.system_dns_content));
                // Shown as on when no user DNS server is stored, and also when the service read
                // throws, the opposite default from the other two switches.
                try {
                    ((DNSSwitchHeader) holder).setDNSChecked(TextUtils.isEmpty(ServiceAPIManager.getInstance().getUserDnsServer1()) ||
                            TextUtils.isEmpty(ServiceAPIManager.getInstance().getUserDnsServer1()));
                } catch (Exception e) {
                    ((DNSSwitchHeader) holder).setDNSChecked(true);
                }

                ((DNSSwitchHeader) holder).setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Switching on clears the user DNS servers. Switching off changes nothing
                        // and only shows a warning; the rebind that follows reads the still-empty
                        // servers again, so the switch returns to on.
                        if (isChecked) {
                            useSystemDns();
                        } else {
                            Toast.makeText(holder.itemView.getContext().getApplicationContext(),
                                    R.string.system_dns_warning_message, Toast.LENGTH_SHORT).show();
                        }

                        notifyDataSetChanged();
                    }
                });
            }

        } else if (holder instanceof TitleHeaderItem) {
            // Title rows are told apart only by position; settingsTitlePosition() is 0 in both
            // modes.
            if (position == HeaderPositions.settingsTitlePosition()) {
                /* DNS setting header */
                ((TitleHeaderItem) holder).setTitle(holder.itemView.getContext().getString(R.string.dns_settings_title));

            } else if (position == HeaderPositions.manualTitlePosition()) {
                /* maual setting header */
                ((TitleHeaderItem) holder).setTitle(holder.itemView.getContext().getString(R.string.maual_dns_title));

            } else if (position == HeaderPositions.publicTitlePosition()) {
                /* public dns header */
                ((TitleHeaderItem) holder).setTitle(holder.itemView.getContext().getString(R.string.public_dns_provider_title));
            }
        }
    }

    /**
     * Clears the manual and custom DNS flags in preferences first, so they are cleared even if a
     * later service call throws; then removes both user servers, notifies the listener and
     * unchecks every server row.
     */
    private void useSystemDns() {
        AnalyticsLogger.logUserDNS(null, null);
        UIPreferenceProvider.getInstance().setManualDNSSet(false);
        UIPreferenceProvider.getInstance().setCustomDNSSet(false);

        try {
            ServiceAPIManager.getInstance().setUserDnsServer1(null);
            ServiceAPIManager.getInstance().setUserDnsServer2(null);
            dnsItemListener.onDNSSystemToggle();
            setSystemDNSSelected();
        }catch (Exception e){
            logger.error(e);
        }
    }

    /**
     * True for rows after the public title: position 7 or higher on Lollipop and above, 6 or
     * higher below it.
     */
    public boolean isDNSServer(int position) {
        return position > HeaderPositions.publicTitlePosition();
    }

    /**
     * Maps a row to a list index by subtracting the header rows; on Lollipop and above, row 9
     * gives dnsServers index 2. The position must be one for which isDNSServer() is true.
     */
    public DNSServer getItem(int position) {
        return dnsServers.get(position - headerCount());
    }

    @Override
    public int getItemCount() {
        // Head-only mode never applies below Lollipop. Otherwise it limits the list to rows 0 and
        // 1, the settings title and the proxy switch.
        if (isDNSDefaultMode()) {
            return dnsServers.size() + headerCount();
        } else {
            if (isHeadOnlyMode()) {
                return 2;
            } else {
                return dnsServers.size() + headerCount();
            }
        }
    }

    /**
     * Takes an adapter row, not a list index, and enables only the matching server; on Lollipop
     * and above, row 8 enables index 1 and disables all others. A header row matches no index, so
     * every server ends up disabled.
     */
    public void setCustomDNSSelected(int position) {
        final int selItem = position - headerCount();
        for (int idx = 0; idx < dnsServers.size(); ++idx) {
            dnsServers.get(idx).setEnabled(selItem == idx);
        }

        notifyDataSetChanged();
    }

    /**
     * Both this and setManualDNSSelected() disable every server row and rebind; the manual DNS row
     * itself is rebuilt from preferences in onBindViewHolder().
     */
    public void setSystemDNSSelected() {
        for (DNSServer server : dnsServers) {
            server.setEnabled(false);
        }

        notifyDataSetChanged();
    }

    public void setManualDNSSelected() {
        for (int idx = 0; idx < dnsServers.size(); ++idx) {
            dnsServers.get(idx).setEnabled(false);
        }

        notifyDataSetChanged();
    }


    /**
     * Checks run switch, manual row, then title, in that order; every position past the header
     * block falls through to DATA_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (isSwitchHeader(position)) {
            return SWITCH_TYPE;
        } else if (isHeaderCustomDNS(position)) {
            return CUSTOM_TYPE;
        } else if (isHeaderTitle(position)) {
            return TITLE_TYPE;
        }

        return DATA_TYPE;
    }


    public boolean isHeaderTitle(int position) {
        return position == HeaderPositions.settingsTitlePosition() ||
                position == HeaderPositions.manualTitlePosition() ||
                position == HeaderPositions.publicTitlePosition();
    }

    /**
     * Below Lollipop the proxy switch position is -1, so only the block and system DNS rows count
     * as switches.
     */
    private boolean isSwitchHeader(int position) {
        boolean rt = false;
        if (! isDNSDefaultMode()) {
            rt = (position == HeaderPositions.proxySwitchPosition() ||
                    position == HeaderPositions.blockSwitchPosition() ||
                    position == HeaderPositions.systemDnsPosition());
        }else{
            rt = (position == HeaderPositions.blockSwitchPosition() ||
                    position == HeaderPositions.systemDnsPosition());
        }
        return rt;
    }

    public boolean isHeaderCustomDNS(int position) {
        return position == HeaderPositions.customHeaderPosition();
    }

    /**
     * getItem() and setCustomDNSSelected() subtract this from a row position, and getItemCount()
     * adds it to the server count: the rows up to publicTitlePosition().
     */
    private int headerCount() {
        return isDNSDefaultMode() ? 6 : 7;
    }

    /**
     * The switch listeners call these only after the matching service call returned without
     * throwing.
     */
    public interface DNSItemChanged {
        void onDNSProxyToggle(boolean enabled);
        void onDNSBlockToggle(boolean enabled);
        void onDNSSystemToggle();
    }

    public void setIsHeadOnlyMode(boolean enabled) {
        headOnlyMode = enabled;
    }

    /**
     * Head-only mode is ignored below Lollipop, where no proxy switch exists to turn it off.
     */
    public boolean isHeadOnlyMode(){
        return headOnlyMode && ! isDNSDefaultMode();
    }
}
