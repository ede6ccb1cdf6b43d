/*
 * Holds one app's name, byte count, allow state and hosts, and parcels them. Host and port changes
 * go through the app down to Host. addHost and setStateWithChildren keep the app's own state in
 * step with its hosts, turning it to Ask when a host's state differs.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class App implements Parcelable{

	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {

		@Override
		public App createFromParcel(Parcel source) {
			return new App(source);
		}

		@Override
		public App[] newArray(int size) {
			return new App[size];
		}

	};

	private String name;

	private int bytes;

	/**
	 * New apps start Enabled; the state is parcelled by ordinal, so reordering State changes what
	 * stored values mean.
	 */
	private State state = State.Enabled;

	private ArrayList<Host> hosts = new ArrayList<Host>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	public List<Host> getHosts() {
		return hosts;
	}

	public void setHosts(ArrayList<Host> hosts) {
		this.hosts = hosts;
	}

	public void addHost(Host host){
		hosts.add(host);
		//a host with a different state means the children no longer share one state
		if(host.getState() != this.state){
			this.state = State.Ask;
		}
	}

	public void setHostState(Host host, State state){
		host.setStateWithChildren(state);
	}

	public void setPortState(Host host, Port port, State state){
		host.setPortState(port, state);
	}

	public void addPort(Host host, Port port){
		host.addPort(port);
	}
	
	@Override
	public String toString() {
		return name + " (" + bytes + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(bytes);
		// Write order must match the Parcel constructor, which reads name, bytes, state and hosts
		// in this sequence.
		dest.writeInt(state.ordinal());
		dest.writeList(hosts);
	}

	private App(Parcel source) {
		name = source.readString();
		bytes = source.readInt();
		state = State.values()[source.readInt()];
		hosts = source.readArrayList(Host.class.getClassLoader());
	}

	public App() { }

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setStateWithChildren(State state, TYPE type) {
		this.state = state;
		// Enabled and Disabled always cascade to every host; Ask cascades only for the Privacy
		// type, so an Ask set under Profiling leaves each host's state as it was.
		if(state == State.Enabled || state == State.Disabled || type == TYPE.Privacy){
			for(Host host : hosts){
				host.setStateWithChildren(state);
			}
		}
	}

	/**
	 * Returns the first host with this name, or appends a new one; unlike addHost, creating it
	 * here leaves the app's state unchanged.
	 */
	public Host getHost(String hostName) {
		for(Host app : hosts){
			if(app.getName().equals(hostName)){
				return app;
			}
		}
		Host host = new Host(hostName);
		hosts.add(host);
		return host;
	}

}
