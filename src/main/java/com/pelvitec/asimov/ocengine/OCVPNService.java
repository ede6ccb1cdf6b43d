/*
 * Runs the device VPN tunnel for the engine and keeps a set of global filtering options. Open and
 * close requests are posted to one worker-thread Handler, where openVpnTunEx builds the tun
 * interface through establishVpnTun and hands its descriptor to OCEngine, and closeVpnTun tears it
 * down. Each status change passes through broadcastVpnStatus, which saves the latest status, sends
 * an app broadcast and logs a service record. The static option fields are volatile in-memory
 * copies of SharedPreferences entries: setters write both, getters read memory, and
 * loadGlobalOptSetting refills memory from storage.
 */
package com.pelvitec.asimov.ocengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.shell.ShellUtil;
import com.pelvitec.client.core.ClientCore;
import com.pelvitec.logging.Logger;
import com.pelvitec.report.ServiceStatus;
import com.pelvitec.report.ServiceType;
import com.pelvitec.util.ThreadManager;
import com.pelvitec.vpnui.activity.Analytics;
import com.pelvitec.vpnui.activity.OCLauncherActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android VpnService subclass; the system calls onCreate before onBind, so the worker handler
 * exists before a bind can queue an open.
 */
public class OCVPNService extends VpnService
{
	static final Logger logger = Logger.getLogger(OCVPNService.class);
	
    /**
     * Binder returned for the service's own bind action.
     */
    private final IBinder binder = new LocalBinder(this);

    private NotificationManager notificationManager;
    
    /**
     * Handler on the worker thread started in onCreate; open and close tasks posted to it run one
     * at a time in posting order, so a close cannot interleave with an open.
     */
    private Handler handler;
    
    //Ipv6 address,null means can't monitor ipv6 network
	private static String ipv6Address = null;
    
    //Ipv4 address,null means can't monitor ipv4 network
    private static String ipv4Address = null;
    
    /**
     * Written together with ipv6Address by findIpv6Address, and cleared with it when no usable
     * line is found.
     */
    @SuppressWarnings("unused")
	private static Integer ipv6SubnetPrefix = null;
    @SuppressWarnings("unused")
	private static String ipv6InterfaceName = null;

    /**
     * DNS server given to the tunnel builder on devices that pass the manufacturer and SDK check;
     * set from net.dns1, else net.dns2, by establishVpnTun and loadSystemDns.
     */
    public static String redirectDNSAddr = null;
    
    /**
     * Defaults used by loadGlobalOptSetting when a key is missing from preferences, and the
     * in-memory values before it runs.
     */
    private static boolean defaultServerSslSetting = false;
    private static boolean defaultAppProfileSetting = false;
    private static boolean defaultSafeBrowserSetting = false;
    private static boolean defaultNewSafeBrowserSetting = false;
    private static int defaultAdBlockMode = 1;
    /**
     * Volatile so a value written on one thread is seen by readers on others; each setter also
     * commits its value to SharedPreferences.
     */
    private static volatile boolean serverSslEnabled = defaultServerSslSetting;
    private static volatile boolean appProfileEnabled = defaultAppProfileSetting;
    private static volatile boolean safeBrowserEnabled = defaultSafeBrowserSetting;
    private static volatile boolean newSafeBrowserEnabled = defaultNewSafeBrowserSetting;
    private static volatile boolean blockAllCookieEnabled = false;
    private static volatile int adBlockMode = defaultAdBlockMode;
    
    /**
     * The established tun descriptor; null until establishVpnTun succeeds and again after
     * closeVpnTun.
     */
    ParcelFileDescriptor tunInterface;
    
    /**
     * Engine dispatcher handle passed to OCEngine on open and on failover; while it is 0,
     * openVpnTunEx does nothing for a closed tunnel.
     */
    long dispatcherId = 0;
    
    /**
     * True once a tunnel is established; open and close pick their path from it.
     */
    boolean vpnOpened = false;

    /**
     * Queues an open on the worker handler; handler is only set in onCreate, so this must not run
     * before the service is created.
     */
    public final void postOpenVpnTun(long id,boolean notify)
    {
        handler.post(new OpenTunTask(this,id,notify));
    }
    
    /**
     * Queues a close on the worker handler, after any open already queued.
     */
    public final void postCloseVpnTun(int reason,boolean stopOc)
    {
        handler.post(new CloseTunTask(this,reason,stopOc));
    }
    
    /**
     * If already open, it rebroadcasts enabled and, when notifyOpened is set, resends the fd.
     * Otherwise it acts only when the dispatcherId field is nonzero; newDispatcherId is only
     * logged here. A null prepare() result lets the tunnel be built, while a non-null one shows
     * the enable notification and broadcasts disabled with reason 4.
     */
    void openVpnTunEx(long newDispatcherId,boolean notifyOpened)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("openVPNTunEx, open state:"+vpnOpened);
        
        if(vpnOpened)
        {
            // Broadcast even when already open, so a repeated open request still gets an enabled
            // status.
            broadcastVpnStatus(1,0);
            if(Logger.isDebugEnabled())
            	logger.debug("VPN is already open");
            
            if(tunInterface != null && notifyOpened)
            	notifyTunOpened(tunInterface.getFd());
        }
        else
        {
            Analytics.logEvent("VPN", "VPN_Request");
            // VpnService.prepare returns null when this app already holds VPN consent, and an
            // Intent for the consent dialog otherwise.
            Intent intent = VpnService.prepare(this);
            
            if(Logger.isDebugEnabled())
            	logger.debug("OpenVPNTun, intent is "+intent+", old dispatcherId: "+dispatcherId+", new dispatcherId: "+newDispatcherId);
            
            // With dispatcherId 0 nothing is opened, broadcast or shown, so such a caller gets no
            // status at all.
            if(dispatcherId != 0)
            {
                if(intent == null)
                {
                    if(tunInterface == null)
                    {
                        if(Logger.isDebugEnabled())
                        	logger.debug("VPN Tun is not established, open it.");
                        
                        // Result 0 means success; any other code from establishVpnTun, such as 6
                        // or 4, is forwarded as the disable reason.
                        int result = establishVpnTun();
                        vpnOpened = result == 0;
                        if(vpnOpened)
                        {
                            notifyTunOpened(tunInterface.getFd());
                            broadcastVpnStatus(1,0);
                        }
                        else
                        {
                            showEnableNotification();
                            broadcastVpnStatus(2,result);
                        }
                    }
                    else
                    {
                        // A live interface with the flag false is treated as open: the flag is
                        // repaired rather than the tunnel rebuilt.
                        if(!vpnOpened)
                        {
                            if(Logger.isErrorEnabled())
                            	logger.error("mVPNOpened is false when interface is not null!");
                            vpnOpened = true;
                        }
                        if(notifyOpened)
                        	notifyTunOpened(tunInterface.getFd());
                    }
                    
                    if(vpnOpened)
                    	Analytics.logEvent("VPN", "VPN_Setup");
                }
                else
                {
                    if(Logger.isDebugEnabled())
                    	logger.debug("Need prepare VPN service by UI");
                    // Consent has to come from an activity, so the notification points the user at
                    // OCLauncherActivity.
                    showEnableNotification();
                    broadcastVpnStatus(2,4);
                }
            }
        }
    }
    
    /**
     * Shows a notification that opens OCLauncherActivity when tapped; the string resource id
     * doubles as the notification id, so repeated calls replace one notification instead of
     * stacking new ones.
     */
    final void showEnableNotification() {
        // Same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.info_enable_oc);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(getApplicationInfo().icon, text, System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, OCLauncherActivity.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.info_enable_oc), text, contentIntent);

        // Send the notification.
        notificationManager.notify(R.string.info_enable_oc, notification);
    }

    /**
     * Builds the tun interface and returns 0 on success, 6 when neither IPv4 nor IPv6 can be
     * configured, or 4 when the builder yields no descriptor. Any earlier interface is closed
     * first. Address discovery refreshes the static ipv4Address and ipv6Address, which gate each
     * family together with OCEngine.have_ipv4 and have_ipv6. After establish, whatever its result,
     * routes, rules, interfaces and DNS properties are dumped to the log through shell commands.
     */
    final int establishVpnTun()
    {
        if(tunInterface != null)
        {
        	if(Logger.isWarnEnabled())
        		logger.warn("OCVPN has be established, close it in first. fd is:"+tunInterface.getFd());
        	// Close errors are only logged, so a stale descriptor cannot stop a new one being
        	// built.
        	try{
        		tunInterface.close();
        	}catch(Exception e){
        		if(Logger.isDebugEnabled()){
        			logger.warn("ignore setupVPNTun error when close interface ",e);
        		}
        	}
        }

        if(Logger.isDebugEnabled())
        	logger.debug("establishVPN");
        
        Builder builder = new Builder();
        // The session name is what the system shows in its VPN dialogs and notifications.
        builder.setSession(ClientCore.appContext.getString(R.string.vpn_session_name));

    	String system_dns1 = OCEngine.get_system_prop("net.dns1");
    	String system_dns2 = OCEngine.get_system_prop("net.dns2");
        
    	//devices that need the system DNS configured
    	boolean isSamsung = isSamsungDevice();
        // On devices passing the check, the first non-null of net.dns1 and net.dns2 becomes
        // redirectDNSAddr; if both are null the previous value is kept, unlike loadSystemDns,
        // which clears it.
        if(isSamsung)
        {
        	if(system_dns1 != null)
        		redirectDNSAddr = system_dns1;
        	else if(system_dns2 != null)
        		redirectDNSAddr = system_dns2;
        	
        	if(Logger.isInfoEnabled()){
        		logger.info("System DNS1:"+system_dns1);
        		logger.info("System DNS2:"+system_dns2);
        		logger.info("redirectDNSAddr:"+redirectDNSAddr);
        	}
        }
        
        //IPV4 route
        findIpv4Address();
        
    	//IPV6 route
        findIpv6Address();
        
        //addr to configure dns server.
        if(isSamsung)
        	builder.addDnsServer(redirectDNSAddr);
        
        boolean ipv4_valid = false,ipv6_valid = false;
        
        // IPv4 is used only when an address was found on an rmnet, wlan or ccmni interface and the
        // engine reports IPv4 as available.
        if(ipv4Address != null && OCEngine.have_ipv4())
        {
        	ipv4_valid = true;
            //OC Tun fake address
        	if(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21)
        		 builder.addAddress(ipv4Address,32);
        	else
        		builder.addAddress("192.168.0.2", 32);
            
            if(system_dns1 != null && !isIpv6Address(system_dns1))
            	builder.addRoute(system_dns1, 32);
            
            if(system_dns2 != null && !isIpv6Address(system_dns2))
            	builder.addRoute(system_dns2, 32);

            if(Build.VERSION.SDK_INT < 21){
            	builder.addRoute("0.0.0.0", 1);
                builder.addRoute("128.0.0.0",1);
            }
            else{
            	logger.debug("add route for 5.0 above, ipv4");
            	builder.addRoute("0.0.0.0", 0);
            }
        }
        else{
        	if(Logger.isInfoEnabled())
        		logger.info("setupVPNTun,no IPV4");
        }

        // IPv6 also needs an address from /proc/net/if_inet6 and engine support; on SDK 19 and 20
        // it is turned off even then, so those versions tunnel IPv4 only.
        if(ipv6Address != null && OCEngine.have_ipv6()){
        	ipv6_valid = true;
        	if(Logger.isInfoEnabled())
        		logger.info("setupVPNTun,IPV6 detected");
        	
        	if ((Build.VERSION.SDK_INT >= 19)&&(Build.VERSION.SDK_INT < 21))
            {
        		if(Logger.isInfoEnabled())
        			logger.info("Android 4.4.x detected,not support ipv6 network");
        		
        		ipv6_valid = false;
            }else{
                // Fixed /128 tunnel address, then host routes for IPv6 DNS servers, then a ::/0
                // route covering all IPv6 traffic.
                builder.addAddress("2001:db8:3c4d:1:1::",128);
                            
                if(system_dns1 != null && isIpv6Address(system_dns1))
                	builder.addRoute(system_dns1,128);
                
                if(system_dns2 != null && isIpv6Address(system_dns2))
                	builder.addRoute(system_dns2,128);
                
                builder.addRoute("::",0);
                
                if(Logger.isInfoEnabled())
                	logger.info("Android version detected, try configure ipv6 network, SDK_version="+Build.VERSION.SDK_INT);
            }
        }else{
        	if(Logger.isInfoEnabled())
        		logger.info("setupVPNTun,no IPV6");
        }
        
        // With no family configured, establish is never called and 6 is returned.
        if(!ipv4_valid && !ipv6_valid){
        	logger.info("setupVPNTun,no ipv4 and ipv6");
        	return 6;
        }
        
        // establish returns null when the app lacks VPN consent and throws IllegalStateException
        // when the configuration is rejected; both leave tunInterface null and lead to the return
        // of 4.
        try {
            this.tunInterface = builder.establish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.tunInterface = null;
        }
        
        if (tunInterface == null) {
            if (Logger.isErrorEnabled())
                logger.error("Can't establish VPN tun");
        }
        
        //log system network information
        String route_output = ShellUtil.execForOutput(Arrays.asList("ip","route","list"));
        // The shell dumps run whether or not establish succeeded, so a failure log still shows the
        // routing and address state at that moment.
        if(Logger.isInfoEnabled())
        	logger.info("[systemNetworkInfoDump]ip route info:\n"+route_output);
        
        //show ip addr info
        String addr_output = ShellUtil.execForOutput(Arrays.asList("ip","addr"));
        if(Logger.isInfoEnabled())
        	logger.info("[systemNetworkInfoDump]ip addr info:\n"+addr_output);
        
        route_output = ShellUtil.execForOutput(Arrays.asList("ip","-6","route","list"));
        if(Logger.isInfoEnabled())
        	logger.info("[systemNetworkInfoDump]ipv6 route info:\n"+route_output);
        
        //ip rule
        String iprule_output = ShellUtil.execForOutput(Arrays.asList("ip","rule"));
        if(Logger.isInfoEnabled())
        	logger.info("[systemNetworkInfoDump]ipv4 rule info\n"+iprule_output);
        
        //ip6 rule
        String ip6rule_output = ShellUtil.execForOutput(Arrays.asList("ip","-6","rule"));
        if(Logger.isInfoEnabled())
        	logger.info("[systemNetworkInfoDump]ipv6 rule info\n"+ip6rule_output);       
        
        //netcfg
        String netcfg_output = ShellUtil.execForOutput(Arrays.asList("netcfg"));
        if(Logger.isInfoEnabled())
        	logger.info("[systemNetworkInfoDump]netcfg info:\n"+netcfg_output);
        
        //dns1
    	system_dns1 = OCEngine.get_system_prop("net.dns1");
    	// The DNS properties are read again here, so the log shows their values with the tunnel in
    	// place.
    	if(Logger.isInfoEnabled())
    		logger.info("[systemNetworkInfoDump]DNS1 info:\n"+system_dns1);
    	
    	//dns2
    	system_dns2 = OCEngine.get_system_prop("net.dns2");
    	if(Logger.isInfoEnabled())
    		logger.info("[systemNetworkInfoDump]DNS2 info:\n"+system_dns2);
    	
    	if(tunInterface == null)
    		return 4;
    	
    	return 0;
    }
    
    /**
     * Returns true for the manufacturer compared below from SDK 19 up, and for every device on SDK
     * 21 whatever its maker. Example: any maker on SDK 21 gives true; that maker on SDK 23 gives
     * true; another maker on SDK 23 gives false.
     */
    private static boolean isSamsungDevice()
    {
    	boolean isSam = false;
    	String device_model = Build.MODEL;
    	String device_manufacturer = Build.MANUFACTURER;
    	
        if(Logger.isInfoEnabled())
        	logger.info("get device mode:"+device_model+",manufacturer:"+device_manufacturer+",sdk:"+Build.VERSION.SDK_INT);
        
        if(device_manufacturer.equalsIgnoreCase("samsung") && (Build.VERSION.SDK_INT >= 19))
        	isSam = true;
        if(Build.VERSION.SDK_INT == 21)//for 5.0
        	isSam = true;
        
        return isSam;
    }
    
    /**
     * Walks interfaces in enumeration order and stores in ipv4Address the first IPv4 address on an
     * interface whose name contains rmnet, wlan or ccmni; others such as lo are skipped. If none
     * matches, or enumeration throws, ipv4Address becomes null, which turns IPv4 off in
     * establishVpnTun.
     */
    private static void findIpv4Address()
    {
    	String ipv4_address = null;
    	try{
            Enumeration<NetworkInterface> netInfs = NetworkInterface.getNetworkInterfaces();
            
            while(netInfs.hasMoreElements())
            {
            	NetworkInterface ni = netInfs.nextElement();
    			String ipv4_interface = ni.getName();
                logger.info("find ipv4 interface:"+ipv4_interface);
                
                // Substring match, so wlan0 and rmnet_data0 both qualify.
                if((ipv4_interface.indexOf("rmnet") >= 0) || (ipv4_interface.indexOf("wlan") >= 0) || (ipv4_interface.indexOf("ccmni") >= 0))
                {
                	Enumeration<InetAddress> inetaddrs = ni.getInetAddresses();
                	while(inetaddrs.hasMoreElements())
                	{
                    	InetAddress inetf = inetaddrs.nextElement();
                    	if(inetf instanceof Inet4Address)
                    	{
                    		ipv4_address = inetf.getHostAddress();
                    		logger.info("find ipv4 addr:"+ipv4_address + ";interface name:"+ni.getName());
                    		// Only the first IPv4 address of an interface is taken.
                    		break;
                    	}
                	}
                	//keep looking on the next interface until an ipv4 address is found
                	if(ipv4_address != null)
                		break;
                }            	
            }
    	}catch(SocketException e){
    		logger.error("getNetworkInterfaces failed = "+e.toString());
    	}
    	
    	// Assigned once at the end, so a failed scan also clears any address from an earlier call.
    	ipv4Address = ipv4_address;
    }
    
    /**
     * Parses each line of /proc/net/if_inet6 and keeps the last line that qualifies: any wlan
     * interface, or an rmnet interface whose flag field is 00. Its 32 hex digits become eight
     * colon-separated groups. Worked on the sample rmnet line: address
     * 2007:000a:0000:0100:0000:0000:0000:003d, prefix 0x40 = 64, flag 00, name rmnet, so it
     * qualifies; the usb0 line has flag 20 and no wlan in its name, so it is skipped. With no
     * qualifying line or no file, all three IPv6 statics are cleared.
     */
    private static void findIpv6Address()
    {
    	//read IPV6 if_status from /proc/net/if_inet6
    	//fe80000000000000020c29fffe1a7d99 15 40 20 80     usb0
    	//2007000a00000100000000000000003d 0a 40 00 00     rmnet
    	
    	String ipv6_address = null;
    	String interface_name = null;
    	Integer subnet_prefix = null;
        File proc = new File("/proc/net/if_inet6");
        Boolean ipv6_status = false;
        
        //used for ipv6 exp
        Pattern pattern = Pattern.compile("^([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4})([0-9a-f]{4}) [0-9a-f]{2} ([0-9a-f]{2}) ([0-9a-f]{2}) [0-9a-f]{2} +([a-z0-9_.]+)$");
        
        Matcher m;
        
		try {
			Scanner in = new Scanner(proc);
			while(in.hasNextLine())
			{
				String raw_ipv6_address = in.nextLine();
				//use regular exp get ipv6 address
	            m = pattern.matcher(raw_ipv6_address);
	            // Lines that do not fit the exact column layout are logged and ignored.
	            if (m.find())
	            {
	            	// The prefix column is hex: 40 gives 64.
	            	subnet_prefix = Integer.parseInt(m.group(9),16);
	            	interface_name = m.group(11);
	                logger.info("find ipv6 interface:"+interface_name);
                
	            	String if_flag = m.group(10);
	            	// Because && binds tighter than ||, a wlan interface qualifies whatever its
	            	// flag, while rmnet needs flag 00.
	            	if((if_flag.equals("00") && (interface_name.indexOf("rmnet") >= 0)) || (interface_name.indexOf("wlan") >= 0))
	            	{
			            ipv6_address = m.group(1) + ":" + m.group(2) + ":"
		            			+ m.group(3) + ":" + m.group(4) + ":"
		            			+ m.group(5) + ":" + m.group(6) + ":"
		            			+ m.group(7) + ":" + m.group(8) ;
		            	// The statics are written for each qualifying line, so a later qualifying
		            	// line overwrites an earlier one.
		            	ipv6_status = true;
		            	ipv6InterfaceName = interface_name;
		            	ipv6Address = ipv6_address;
		            	ipv6SubnetPrefix = subnet_prefix;
		            	
		            	logger.info("find ipv6 addr:"+ipv6_address+";subnet addr:"+subnet_prefix+";interface_name:"+interface_name);
	            	}
	            }else{
                    logger.debug("not matched ifline = "+raw_ipv6_address);
	            }
			}
            in.close();
		} catch (FileNotFoundException e) {
			logger.debug("failed: "+e.toString());
		}
		
		//clear ipv6 object for failed
		if(!ipv6_status)
		{
			ipv6Address = null;
			ipv6SubnetPrefix = null;
			ipv6InterfaceName = null;
		}
    }
    
    /**
     * Always ends by clearing vpnOpened and broadcasting disabled with the given reason, even when
     * nothing was open. When open and stopOc is false, the engine is first told to start its
     * VPN-disabled failover and this thread then waits up to 5 seconds on the service's monitor
     * before the descriptor is closed; a notify on the same object ends the wait early. Closes
     * posted through the handler block the worker thread for that wait.
     */
    public final void closeVpnTun(int reason,boolean stopOc)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("closeVPNTun, open state:"+vpnOpened);
        
        if(vpnOpened)
        {
            if(Logger.isDebugEnabled())
            	logger.debug("start VPN failover since close VPN");
            if(!stopOc)
            {
                OCEngine.startVPNDisabledFailover(dispatcherId);
                
                synchronized(this)
                {
                    try
                    {
                        wait(5000);
                    }
                    catch (InterruptedException e)
                    {
                        if(Logger.isErrorEnabled())
                            logger.error("stopVPN interrruped exception");
                    }
                }
            }
            
            try
            {
                if(tunInterface != null)
                {
                    //close interface
                	tunInterface.close();
                	tunInterface = null;
                }
            }
            catch(Exception e)
            {
            	if(Logger.isDebugEnabled())
            		logger.warn("close interface met error",e);
            }
            
            // Cleared again outside the try so a close that threw still drops the descriptor
            // reference.
            tunInterface = null;
        }
        
    	vpnOpened = false;
        broadcastVpnStatus(2,reason);
    }
    
    /**
     * Passes the raw fd to the engine along with the dispatcherId field.
     */
    private void notifyTunOpened(final int fd)
    {
    	OCEngine.onVPNTunOpened(dispatcherId,fd);
    }

    //status 1: enabled, 2: disabled
    private void broadcastVpnStatus(final int status,final int reason)
    {
        // Status and reason are committed to preferences before the broadcast, so a receiver
        // reading KEY_LATEST_VPN_STATUS sees the new value; disable_reason is added only for
        // status 2 with a nonzero reason, e.g. (2,4) carries 4 while (2,0) and (1,0) carry none.
        Intent intent = new Intent("com.pelvitec.asimov.ocengine.vpnservice.notify");
        intent.putExtra("vpn_status", status);

        if(status==2 && reason!=0)  {
            intent.putExtra("disable_reason", reason);
        }
        
        saveLatestVpnStatus(status, reason);
        getApplicationContext().sendBroadcast(intent);
        
        //report service records.
        if(1 == status){
        	// Status 1 logs the proxy service as started; status 2 logs it ended with the reason
        	// as text, e.g. "4".
        	OCEngine.reportZ7ServiceLog(System.currentTimeMillis(),ServiceType.PROXY.getValue(), ServiceStatus.STARTED.getValue(),null,null);
        }else if(2 == status){
        	OCEngine.reportZ7ServiceLog(System.currentTimeMillis(),ServiceType.PROXY.getValue(), ServiceStatus.ENDED.getValue(), String.valueOf(reason),null);
        }
    }
    
    /**
     * VpnService.protect makes the socket behind fd bypass the tunnel, so its traffic does not
     * loop back into it. Returns false when protect refuses or throws; exceptions are logged, not
     * rethrown.
     */
    public final boolean protectFileDescriptor(int fd)
    {
    	boolean val = false;
    	
    	if(Logger.isDebugEnabled())
    		logger.debug("protectFileDescriptor, fdArr:"+fd);
    	
    	try {
			val = protect(fd);
			if(!val && Logger.isWarnEnabled()){
				logger.warn("Could not protect VPN socket, fd:"+fd);
			}
		} catch (Exception e) {
			if(Logger.isErrorEnabled()){
				logger.error("Can't protect fd ("+fd+")", e);
			}
		}
    	
    	return val;
    }
    
    /**
     * Same as protectFileDescriptor for a Socket object; sock must be non-null, because its
     * toString is called before the try.
     */
    public final boolean protectSocket(Socket sock)
    {
    	boolean val = false;
    	logger.debug("protectFileDescriptor, fdArr:"+sock.toString());
    	
    	try {
			val = protect(sock);
			if(!val){
				logger.warn("Could not protect VPN socket, fd:"+sock.toString());
			}
		} catch (Exception e) {
            logger.error("Can't protect fd ("+sock.toString()+")", e);
		}
    	
    	return val;
    }
    
    @Override
    public void onCreate() {
        // Creates the notification manager and the worker handler that showEnableNotification and
        // the post methods depend on.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //handler runs on a worker thread
		HandlerThread vpn_thd = ThreadManager.startHandlerThread("OCVPNService");
		handler = new Handler(vpn_thd.getLooper());
    }
    
    @Override
    public void onDestroy(){
    }

    /**
     * The service's own action returns the local binder and, when the intent carries
     * KEY_DISPATCHER_ID and no tunnel exists, queues an open without fd notification; the BIND
     * action returns a new ServiceBinder; any other action goes to VpnService, which serves the
     * system's VPN binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        
        if(Logger.isDebugEnabled())
        	logger.debug("onBind, intent action:"+action);
        
        if(action != null && action.equals("com.pelvitec.asimov.ocengine.OCVPNService"))
        {
        	if(intent.hasExtra("KEY_DISPATCHER_ID"))
        	{
        		// This local shadows the dispatcherId field and is only passed to postOpenVpnTun.
        		long dispatcherId = intent.getLongExtra("KEY_DISPATCHER_ID", 0);
        		if(tunInterface == null)
        			postOpenVpnTun(dispatcherId,false);
        	}
        	return binder;        
        }else if(action != null && action.equals("com.pelvitec.asimov.service.BIND")){
        	return new ServiceBinder(this);
        }
        else
        {
            return super.onBind(intent);
        }
    }
    
    @Override
    public void onRevoke()
    {
        if(Logger.isWarnEnabled())
            logger.warn("Another application used VPN Tun or User Revoked permission.");
        //record VPN revoked
        Analytics.logEvent("VPN", "VPN_Revoked");
        
        // Called when consent is revoked or another app takes the VPN; the close uses reason 1 and
        // stopOc false, so the failover and 5-second wait run before the descriptor is closed.
        postCloseVpnTun(1,false);
    }

    /**
     * Each option setter updates its in-memory field and commits it synchronously to the
     * package-named preferences; the matching getter only reads the field.
     */
    public static void setServerSslEnabled(boolean enabled)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[saveServerSSLSetting] enabled:"+enabled);
        
        serverSslEnabled = enabled;
        
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	sharedPref.edit().putBoolean("KEY_SERVER_SSL_SETTING", enabled).commit();
    }
    
    public static boolean getServerSslEnabled()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getServerSSLEnabled] enabled:"+serverSslEnabled);
        
        return serverSslEnabled;
    }

    public static void setAppProfileEnabled(boolean enabled)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[setAppProfileSetting] enabled:"+enabled);
        
        appProfileEnabled = enabled;
        
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	sharedPref.edit().putBoolean("KEY_APP_PROFILE_SETTING", enabled).commit();
    }
    
    public static boolean getAppProfileEnabled()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getAppProfileEnabled] enabled:"+appProfileEnabled);
        
        return appProfileEnabled;
    }
    
    public static void setSafeBrowserEnabled(boolean enabled)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[setSafeBrowserSetting] enabled:"+enabled);
        
        safeBrowserEnabled = enabled;
        
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	sharedPref.edit().putBoolean("KEY_SAFE_BROWSER_SETTING", enabled).commit();
    }
    
    public static boolean getSafeBrowserEnabled()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getSafeBrowserEnabled] enabled:"+safeBrowserEnabled);
        
        return safeBrowserEnabled;
    }
    
    public static void setNewSafeBrowserEnabled(boolean enabled)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[setNewSafeBrowserSetting] enabled:"+enabled);
        
        newSafeBrowserEnabled = enabled;
        
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	sharedPref.edit().putBoolean("KEY_NEW_SAFE_BROWSER_SETTING", enabled).commit();
    }

    public static boolean getNewSafeBrowserEnabled()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getNewSafeBrowserEnabled] enabled:"+newSafeBrowserEnabled);
        
        return newSafeBrowserEnabled;
    }
    
    public static void setBlockAllCookieEnabled(boolean enabled)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[setBlockAllCookie] enabled:"+enabled);
        
        blockAllCookieEnabled = enabled;
        
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	sharedPref.edit().putBoolean("KEY_BLOCK_ALL_COOKIE_SETTING", enabled).commit();
    }
    
    /**
     * Returns the same field as getBlockAllCookieEnabled.
     */
    public static boolean getBlockAllCookie()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getBlockAllCookie] enabled:"+blockAllCookieEnabled);
        
        return blockAllCookieEnabled;
    }
    
    /**
     * Forwarded to the engine only; unlike the options above it is not saved to preferences here.
     */
    public static void setOcRootCaStatus(boolean exist)
    {
        logger.debug("setOCRootCAStatus:"+exist);
        OCEngine.setOCRootCAStatus(exist);
    }

    public static boolean getBlockAllCookieEnabled()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getBlockAllCookieEnabled] enabled:"+blockAllCookieEnabled);
        
        return blockAllCookieEnabled;
    }
    
    /**
     * Besides the mode, the time of the change is saved under KEY_AD_BLOCK_START_TIME.
     */
    public static void setAdMode(int mode)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[setADMode] mode:"+mode);
        
        adBlockMode = mode;
        
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	sharedPref.edit().putInt("KEY_AD_BLOCK_SETTING", mode).putLong("KEY_AD_BLOCK_START_TIME", System.currentTimeMillis()).commit();
    }
    
    public static int getAdMode()
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[getADMode]:"+adBlockMode);
        
        return adBlockMode;
    }
        
    /**
     * Refills each in-memory option from preferences, falling back to the defaults for missing
     * keys; until it runs, the getters return the defaults.
     */
    public static void loadGlobalOptSetting()
    {
    	Context ctx = ClientCore.appContext;
    	SharedPreferences sharedPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	serverSslEnabled = sharedPref.getBoolean("KEY_SERVER_SSL_SETTING", defaultServerSslSetting);
    	appProfileEnabled = sharedPref.getBoolean("KEY_APP_PROFILE_SETTING", defaultAppProfileSetting);
    	safeBrowserEnabled = sharedPref.getBoolean("KEY_SAFE_BROWSER_SETTING", defaultSafeBrowserSetting);
    	newSafeBrowserEnabled = sharedPref.getBoolean("KEY_NEW_SAFE_BROWSER_SETTING", defaultNewSafeBrowserSetting);
    	adBlockMode = sharedPref.getInt("KEY_AD_BLOCK_SETTING", defaultAdBlockMode);
    	blockAllCookieEnabled = sharedPref.getBoolean("KEY_BLOCK_ALL_COOKIE_SETTING",false);
    
        if(Logger.isDebugEnabled())
        	logger.debug("[loadGlobalOptSetting] server_ssl_enabled:"+serverSslEnabled+" app_profile_enabled:"+appProfileEnabled+" safe_browser_enabled:"+safeBrowserEnabled
        			+" new_safe_browser_enabled:"+newSafeBrowserEnabled+" block_all_cookie_enabled:"+blockAllCookieEnabled+"ad_block_mode:"+adBlockMode);
    }
    
    /**
     * Same DNS choice as establishVpnTun, but clears redirectDNSAddr when both properties are
     * null; on devices failing the check the field is left unchanged.
     */
    public static void loadSystemDns()
    {
    	if(isSamsungDevice())
    	{
        	String system_dns1 = OCEngine.get_system_prop("net.dns1");
        	String system_dns2 = OCEngine.get_system_prop("net.dns2");
        	
        	if(system_dns1 != null)
        		redirectDNSAddr = system_dns1;
        	else if(system_dns2 != null)
        		redirectDNSAddr = system_dns2;
        	else
        		redirectDNSAddr = null;
        	
    		logger.debug("System DNS1:"+system_dns1);
    		logger.debug("System DNS2:"+system_dns2);
    		logger.debug("redirectDNSAddr:"+redirectDNSAddr);
    	}
    }
    
    /**
     * Saves the last status and reason pair; broadcastVpnStatus calls it on every status change.
     */
    public static void saveLatestVpnStatus(int vpnStatus,int disableReason)
    {
        if(Logger.isDebugEnabled())
        	logger.debug("[saveLatestVPNStatus] vpn:"+vpnStatus+" reason:"+disableReason);
        
        ClientCore.appContext.getSharedPreferences(ClientCore.appContext.getPackageName(), Context.MODE_PRIVATE).edit()
        			.putInt("KEY_LATEST_VPN_STATUS", vpnStatus)
        			.putInt("KEY_LATEST_DISABLE_REASON", disableReason).commit();
    }
    
    private static boolean isIpv6Address(String addr)
    {
    	boolean val = false;
    	
    	if(addr != null && addr.contains(":"))
    		val = true;

    	return val;
    }

    public static void sendMobileOnBroadcast(Context ctx)
    {
    	// Broadcast with no extras, sent through the application context.
    	Intent mobile_on = new Intent("com.pelvitec.asimov.ocengine.mobile_on");
    	ctx.getApplicationContext().sendBroadcast(mobile_on);
    }
}
