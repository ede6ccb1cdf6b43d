/*
 * Describes one pending request for a package, host and optional port, with its IP addresses and
 * the callback ids of each request merged into it. AppMgr creates and matches these items. Each
 * item gets an id from a synchronized static counter, and parcelling carries the id, names, port
 * and callbacks.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewItem implements Parcelable{

	/**
	 * Starts at 0; nextGenerater hands out 0, 1, 2 and so on, and is synchronized so concurrent
	 * constructors never share an id.
	 */
	private static int idGenerater = 0;
    public static final Parcelable.Creator<NewItem> CREATOR = new Parcelable.Creator<NewItem>() {
        @Override
        public NewItem createFromParcel(Parcel source) {
            return new NewItem(source);
        }

        @Override
        public NewItem[] newArray(int size) {
            return new NewItem[size];
        }
    };

    private int id;
    private String packageName;
    private String hostName;
    private Integer portNumber;
    /**
     * A set, so adding the same IP twice keeps one entry.
     */
    private Set<String> ipAddresses = new HashSet<String>();

    private List<NewItemCallBack> callBacks = new ArrayList<NewItemCallBack>();

    private static synchronized int nextGenerater(){
    	return idGenerater ++;
    }
    
    @SuppressWarnings("unchecked")
    private NewItem(Parcel source) {
        // An item read from a parcel keeps its written id instead of drawing a new one.
        this.id = source.readInt();
        this.packageName = source.readString();
        this.hostName = source.readString();
        this.portNumber = source.readInt();
        // -1 is the written marker for no port: a null port becomes -1 in writeToParcel and null
        // again here.
        if(portNumber == -1){
        	portNumber = null;
        }
        callBacks = source.readArrayList(NewItemCallBack.class.getClassLoader());
    }

    public NewItem(String packageName, String hostName, Integer portNumber) {
        this.id = nextGenerater();
        this.packageName = packageName;
        this.hostName = hostName;
        this.portNumber = portNumber;
    }

    public List<NewItemCallBack> getCallBacks() {
        return callBacks;
    }

    public void addIPAddress(String ip) {
        ipAddresses.add(ip);
    }

    public void addCallBack(int dispatcherId, int originatorId, Boolean isCLQ) {
        callBacks.add(new NewItemCallBack(dispatcherId, originatorId, isCLQ));
    }

    public int getId() {
        return id;
    }
    
    public String getPackageName() {
        return packageName;
    }

    public String getHostName() {
        return hostName;
    }

    public Integer getPortNumber() {
        return portNumber;
    }

    public Set<String> getIpAddresses() {
        return ipAddresses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.packageName);
        dest.writeString(this.hostName);
        dest.writeInt(portNumber == null?-1:portNumber);
        dest.writeList(this.callBacks);
    }
}
