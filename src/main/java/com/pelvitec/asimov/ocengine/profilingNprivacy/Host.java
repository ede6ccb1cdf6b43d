package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A host an app talks to, with the addresses seen for it and its ports. Its state sums up the
 * states of its ports, as App's sums up its hosts.
 */
public class Host implements Parcelable, StateAble {

	public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {

		@Override
		public Host createFromParcel(Parcel source) {
			return new Host(source);
		}

		@Override
		public Host[] newArray(int size) {
			return new Host[size];
		}
	};

	private String name;

	private State state = State.Enabled;

	private boolean suspicious = false;

	private ArrayList<String> ipAddresses = new ArrayList<String>();

	private ArrayList<Port> ports = new ArrayList<Port>();

	public Host(String name) {
		this.name = name;
	}

	private Host(Parcel source) {
		name = source.readString();
		state = State.values()[source.readInt()];
		suspicious = source.readInt() != 0;
		ipAddresses = source.createStringArrayList();
		ports = source.readArrayList(Port.class.getClassLoader());
	}

	public String getName() {
		return name;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setStateWithChildren(State state) {
		this.state = state;
		for (Port port : ports) {
			port.setState(state);
		}
	}

	public List<Port> getPorts() {
		return ports;
	}

	public void addPort(Port port) {
		ports.add(port);
		if (port.getState() != this.state) {
			this.state = State.Ask;
		}
	}

	public void setPortState(Port port, State state) {
		port.setState(state);
		this.state = Utils.getTotalState(ports, this.state);
	}

	public void addIPAddress(String ip) {
		if (!ipAddresses.contains(ip)) {
			ipAddresses.add(ip);
		}
	}

	public List<String> getIPAddresses() {
		return ipAddresses;
	}

	public boolean isSuspicious() {
		return suspicious;
	}

	public void setSuspicious(boolean suspicious) {
		this.suspicious = suspicious;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(state.ordinal());
		dest.writeInt(suspicious ? 1 : 0);
		dest.writeStringList(ipAddresses);
		dest.writeList(ports);
	}
}
