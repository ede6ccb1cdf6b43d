/*
 * Implements the IProxy remote interface by forwarding each call to the VPN service, the
 * preference provider, PacketBlocker or a new ConnectionDetect. Apart from the service given to
 * the constructor it keeps no state. The PacketBlocker calls need createInstance to have run
 * first, since getInstance returns null until then.
 */
package com.pelvitec.proxy;

import android.os.RemoteException;

import com.pelvitec.util.Logger;

public class ProxyAdapter extends IProxy.Stub {
	
	private static final Logger logger = Logger.getLogger(ProxyAdapter.class);
	private VPNProxyService vpnService;
	
	public ProxyAdapter(VPNProxyService vpnService) {
		this.vpnService = vpnService;
	}

	@Override
	public void enableOptimization() throws RemoteException {
		logger.debug("enableOptimization by user");
		vpnService.enableOptimization();
	}

	@Override
	public void disableOptimization() throws RemoteException {
		// reason 1: disabled by user
		vpnService.forceDisableOptimization(1);
	}

	@Override
	public int getLatestVPNStatus() throws RemoteException {
		// The returned status is computed by the service from its current proxy status, not read
		// from a stored value.
		return vpnService.getVPNStatus(vpnService.getProxyStatus());
	}

	@Override
	public int getVPNDisabledReason() throws RemoteException {
		return vpnService.getProxyErrorCode();
	}

	@Override
	public void setVPNSessionName(String name) throws RemoteException {
		vpnService.setVPNSessionName(name);
	}

	@Override
	public boolean isDisabledByUser() throws RemoteException {
		return vpnService.isDisabledByUser();
	}

	@Override
	public void setDisabledFromAdclearOrNotificationBarWarningShow(boolean shown) throws RemoteException {
		ProxyPreferenceProvider.getInstance().setDisabledFromAdclearOrNotificationBarWarningShow(shown);
	}

	@Override
	public String detectConnection(String data) throws RemoteException {
		// A new detector is created per call; the caller's string is passed in unchanged and the
		// detector's result is returned.
		ConnectionDetect detect = new ConnectionDetect(vpnService, data);
		return detect.detect();
	}

	@Override
	public void enableIPV6Blocking(boolean enable) throws RemoteException {
		logger.debug("enableIPV6Blocking " + enable);
		PacketBlocker.getInstance().enableIPv6Blocking(enable);		
	}

	@Override
	public boolean isIPV6BlockingEnabled() throws RemoteException {
		return ProxyPreferenceProvider.getInstance().isIPV6BlockingEnabled();
	}

	@Override
	public void resetTrafficBlockingConfig() throws RemoteException {
		logger.debug("resetTrafficBlockingConfig");
		// Resends all three block UID sets to the engine without changing any setting.
		PacketBlocker.getInstance().notifyNativePktBlockChanged();
	}

	@Override
	public void restartVPN() throws RemoteException {
		vpnService.restartVPNAfterAllowedAppChanged();
	}

	@Override
	public void restartVPNAfterDnsChanged() throws RemoteException {
		// Rebuilds the connection with true, the path used after DNS server changes; restartVPN
		// uses the allowed-app restart instead.
		vpnService.rebuildVPNConnection(true);
	}

	@Override
	public void enableElemHide(boolean enable) throws RemoteException {
		vpnService.enableElemHide(enable);
	}

	@Override
	public boolean isElemHideEnabled() {
		return ProxyPreferenceProvider.getInstance().isElemHideEnabled();
	}

	@Override
	public void enableDnsProxy(boolean enable) throws RemoteException {
		logger.debug("enableDnsProxy" + enable);
		// Only stores the flag. Unlike enableIPV6Blocking, nothing here pushes the change to the
		// engine.
		ProxyPreferenceProvider.getInstance().enableDnsProxy(enable);
	}

	@Override
	public boolean isDnsProxyEnabled() {
		return ProxyPreferenceProvider.getInstance().isDnsProxyEnabled();
	}

	@Override
	public void setUserDnsServer1(String dns) throws RemoteException {
		// The value is stored exactly as given; no format check happens here.
		ProxyPreferenceProvider.getInstance().setUserDnsServer1(dns);
	}

	@Override
	public String getUserDnsServer1() {
		return ProxyPreferenceProvider.getInstance().getUserDnsServer1();
	}

	@Override
	public void setUserDnsServer2(String dns) throws RemoteException {
		ProxyPreferenceProvider.getInstance().setUserDnsServer2(dns);
	}

	@Override
	public String getUserDnsServer2() {
		return ProxyPreferenceProvider.getInstance().getUserDnsServer2();
	}

}
