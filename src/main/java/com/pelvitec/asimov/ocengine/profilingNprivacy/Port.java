package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A port of a Host and the user's decision for it.
 */
public class Port implements Parcelable, StateAble {

	public static final Parcelable.Creator<Port> CREATOR = new Parcelable.Creator<Port>() {

		@Override
		public Port createFromParcel(Parcel source) {
			return new Port(source);
		}

		@Override
		public Port[] newArray(int size) {
			return new Port[size];
		}
	};

	private int port;

	private State state = State.Enabled;

	public Port(Integer portNumber) {
		this.port = portNumber;
	}

	private Port(Parcel source) {
		port = source.readInt();
		state = State.values()[source.readInt()];
	}

	public int getPort() {
		return port;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return String.valueOf(port);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(port);
		dest.writeInt(state.ordinal());
	}
}
