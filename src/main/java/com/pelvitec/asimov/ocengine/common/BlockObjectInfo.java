/*
 * Value pair of a type number and a host name. It is Serializable so a list of them can ride
 * inside a Bundle, and both equality and hashing use both fields.
 */
package com.pelvitec.asimov.ocengine.common;

import java.io.Serializable;

public class BlockObjectInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int dataType;
	private String hostName;
	
	
	
	public BlockObjectInfo(int type , String host){
		dataType = type;
		hostName = host;
	}
	
	public int getDataType() {
		return dataType;
	}
	public String getHostName() {
		return hostName;
	}
	
	
	public String toString() {
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("Type:").append(dataType);
		sBuff.append(",host:").append(hostName);
		return sBuff.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if ( o instanceof BlockObjectInfo ){
			BlockObjectInfo objInfo = (BlockObjectInfo) o;
			if (dataType == objInfo.dataType){
				// Two null hosts count as equal, and a null host never equals a non-null one.
				if ((hostName == null && objInfo.hostName == null) || (hostName != null && hostName.equals(objInfo.hostName))){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals: the same type and host give the same hash, and a null host adds
		// 0.
		return 31 * dataType + (hostName == null ? 0 : hostName.hashCode());
	}

}
