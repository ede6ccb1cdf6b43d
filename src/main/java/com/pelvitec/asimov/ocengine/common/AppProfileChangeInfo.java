package com.pelvitec.asimov.ocengine.common;

import java.io.Serializable;

/**
 * Serializable because AppProfileInfo carries lists of these inside a Bundle. The fixed
 * serialVersionUID must stay compatible with data already written.
 */
public class AppProfileChangeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hostName;
	private short port;
	private short protocol;
	private int dataCategory;
	private long timestamp;

	/**
	 * Constructor for AppProfileChangeInfo.
	 * 
	 * @param hostName
	 * @param port
	 * @param protocol
	 * @param dataCategory
	 * @param timestamp
	 */
	public AppProfileChangeInfo(String hostName, short port, short protocol,
			int dataCategory, long timestamp) {
		this.hostName = hostName;
		this.port = port;
		this.protocol = protocol;
		this.dataCategory = dataCategory;
		this.timestamp = timestamp;

	}

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * @return the port
	 */
	public short getPort() {
		return port;
	}

	/**
	 * @return the protocol
	 */
	public short getProtocol() {
		return protocol;
	}

	/**
	 * @return the dataCategory
	 */
	public int getDataCategory() {
		return dataCategory;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * to string
	 */
	public String toString() {
		StringBuffer result1 = new StringBuffer();

		// The output starts with a comma.
		result1.append(",").append("host:").append(hostName).append(",")
				.append("port:").append(port).append(",").append("protocol:")
				.append(protocol).append(",").append("dataCategory:")
				.append(dataCategory).append(",").append("timestamp:")
				.append(timestamp);

		return result1.toString();
	}

	/**
	 * Equal only when all five fields match. Two null host names count as equal.
	 */
	public boolean equals(Object object) {
		boolean flag = false;
		if (object instanceof AppProfileChangeInfo) {
			AppProfileChangeInfo info = (AppProfileChangeInfo) object;
			// only equal if both hosts are null or if the host names
			// are equal
			if (((this.hostName == null) && (info.hostName == null))
					|| ((this.hostName != null) && (this.hostName
							.equals(info.hostName))))
				flag = true;
			if (flag && this.port != info.port)
				flag = false;
			if (flag && this.protocol != info.protocol)
				flag = false;
			if (flag && this.dataCategory != info.dataCategory)
				flag = false;
			if (flag && (this.timestamp != info.timestamp))
				flag = false;
		}

		return flag;
	}

}
