/*
 * Keeps one manager per TYPE and links OCEngine's stored app lists to pending connection or cookie
 * decisions. A notification records a NewItem for the request, merges its host (and, for
 * Profiling, its port) into the package's App as Ask, and writes the App back to OCEngine. Pending
 * items are taken out with removeNewItem, and the chosen outcome goes to OCEngine through
 * newItemDecided with the dispatcher and originator ids.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.content.Context;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppMgr {
    
    private static final Logger LOG = Logger.getLogger(AppMgr.class);
    
	public static final AppMgr instanceProfiling = new AppMgr(TYPE.Profiling);
	public static final AppMgr instancePrivacy = new AppMgr(TYPE.Privacy);
	public static final AppMgr instanceSSL = new AppMgr(TYPE.SSL_intercept);
	
	private TYPE type;
	/**
	 * Pending requests awaiting a decision; changed only through the synchronized add and remove
	 * methods.
	 */
	private List<NewItem> newItems = new ArrayList<NewItem>();
	
	
	public static final AppMgr getInstance(TYPE type){
		// Each of the three TYPE values maps to its own instance; only a null type gives null.
		return type == TYPE.Profiling?instanceProfiling:(type == TYPE.Privacy?instancePrivacy:(type==TYPE.SSL_intercept?instanceSSL:null));
	}
	
	private AppMgr(TYPE type) {
		this.type = type;

	}
	
	
	public List<App> getApps(){
		// The type's ordinal selects the list inside OCEngine, so the order of the TYPE values is
		// part of that contract.
		return Arrays.asList(OCEngine.getApps(type.ordinal()));
	}
	
	public void resetApps() {
	    OCEngine.resetApps(type.ordinal());
	}
	
	public void setApp(App app){
		OCEngine.setApp(type.ordinal(), app);
	}

    public synchronized NewItem addNewItem(String packageName, String hostName, String ipAddress, Integer portNumber, int dispatcherId, int originatorId, Boolean isCLQ) {
        NewItem target = null;
        for(int i=0; i<newItems.size(); i++){
        	NewItem newItem = newItems.get(i);
            if (newItem.getPackageName().equals(packageName) &&
                    (newItem.getHostName().equals(hostName) || (ipAddress != null && newItem.getIpAddresses().contains(ipAddress))) &&
                    ((newItem.getPortNumber() == null && portNumber == null) ||
                    (portNumber != null && portNumber.equals(newItem.getPortNumber())))) {
                target = newItem;
                break;
            }
        }
        if (target == null) {
            target = new NewItem(packageName, hostName, portNumber);
            newItems.add(target);
        }
        // Whether new or matched, the item gains the IP and one more callback, so it keeps the ids
        // of every request it has absorbed.
        if (ipAddress != null) {
            target.addIPAddress(ipAddress);
        }
        target.addCallBack(dispatcherId, originatorId, isCLQ);
        return target;
    }
    
    /**
     * Removes and returns the item with this id, or null when none is pending.
     */
    public synchronized NewItem removeNewItem(int id){
        NewItem newItem;
        for (int i=0; i<newItems.size(); i++) {
            newItem = newItems.get(i);
            if (newItem.getId() == id) {
                newItems.remove(i);
                return newItem;
            }
        }
        return null;
    }
	
	
	public void newItemDecided(int dispatcherId, int originatorId, boolean block, boolean isCLQ) {
	    // Privacy decisions concern suspicious cookies and ignore isCLQ; the other types decide
	    // outgoing connections.
	    if(type == TYPE.Privacy) {
	        OCEngine.suspiciousCookieDecided(dispatcherId, originatorId, block);
	    }
	    else {
            OCEngine.outConnectionDecided(dispatcherId, originatorId, block, isCLQ);
	    }
	}
	
	public void notificationProfiling(Context context, String packageName, String host, String ip, Integer port, int dispatcherId, int originatorId, Boolean isCLQ) {
        notification(context, packageName, host, ip, port, dispatcherId, originatorId, isCLQ, null);
	}
	
	
    public void notificationPrivacy(Context context, String packageName, String host, int dispatcherId, int originatorId, Boolean isSuspicious) {
        notification(context, packageName, host, null, null, dispatcherId, originatorId, null, isSuspicious);
	}

    private void notification(Context context, String packageName, String host, String ip, Integer port, int dispatcherId, int originatorId, Boolean isCLQ, Boolean isSuspicious) {
        LOG.info("Notification for "+type+", packageName:"+packageName+", host:"+host+"("+ip+"), port:"+port+", dispatcherId:"+dispatcherId+", originatorId:"+originatorId+", isclq:"+isCLQ);
        // Privacy items get a null port, so they merge on package and host or IP alone.
        NewItem newItem = addNewItem(packageName, host, ip, type == TYPE.Privacy?null:port, dispatcherId, originatorId, isCLQ);
        App targetApp = getApp(packageName);
        if(targetApp == null){
            LOG.warn("App is not exist:"+packageName);
                return;
        }
        else {
        	updateApp(targetApp, newItem, isSuspicious);
            setApp(targetApp);
        }
    }

    private App getApp(String packageName) {
		// An unknown package gets a fresh App holding only its name, which setApp then hands to
		// OCEngine.
		List<App> apps = getInstance(type).getApps();
    	for(App app:apps){
    		if(app.getName().equals(packageName)){
        		return app;
        	}
    	}
    	LOG.warn("App of is not find from saving:"+packageName);
    	App app = new App();
    	app.setName(packageName);
    	return app;
	}


    private void updateApp(App app, NewItem newItem, Boolean isSuspicious) {
		Host target = null;        
        for(Host host:app.getHosts()){
            if(host.getName().equals(newItem.getHostName())){
                target = host;
                break;
            }
        }
        if(target == null){
            target = new Host(newItem.getHostName());
            // Hosts and ports first seen here start as Ask, and addHost turns the app to Ask when
            // its own state differs.
            target.setState(State.Ask);
            app.addHost(target);
        }
        for(String ip:newItem.getIpAddresses()){
            target.addIPAddress(ip);
        }
        if(isSuspicious != null) {
            target.setSuspicious(isSuspicious);
        }
        if(type == TYPE.Profiling){
            Port targetPort = null;
            for(Port port:target.getPorts()){
                if(port.getPort() == newItem.getPortNumber()){
                    targetPort = port;
                    break;
                }
            }
            if(targetPort == null){
                targetPort = new Port(newItem.getPortNumber());
                targetPort.setState(State.Ask);
                target.addPort(targetPort);
            }
        }
	}

}
