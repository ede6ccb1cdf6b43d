/*
 * Parcelable holder for an error code and an optional PendingIntent, with hasResolution telling
 * whether the intent is present. The intent is written as a nested Parcelable and read back with
 * PendingIntent's class loader.
 */
package com.pelvitec.asimov.ocengine.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class LocationConnectionResult implements Parcelable {
	
	
	private int errorCode;
	private PendingIntent resolution;
    
    /**
     * Leaves errorCode at 0 and resolution null, so hasResolution stays false until setResolution
     * is called.
     */
    public LocationConnectionResult(){
    	
    }
    
    public LocationConnectionResult(Parcel source){
    	errorCode = source.readInt();
    	// Parcel.readParcelable returns null when a null was written, so a result without a
    	// resolution survives the round trip.
    	resolution =  source.readParcelable(PendingIntent.class.getClassLoader());
    }
    
    public int getErrorCode() {
		return errorCode;
	}
    
    public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
    
    public PendingIntent getResolution() {
		return resolution;
	}
    
    public void setResolution(PendingIntent resolution) {
		this.resolution = resolution;
	}
    
    public boolean hasResolution(){
    	return (resolution != null);
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(errorCode);
		// Passes flags on so the nested PendingIntent is written under the same options as this
		// object.
		dest.writeParcelable(resolution, flags);
	}
    
    public static final Parcelable.Creator<LocationConnectionResult> CREATOR=
    	      new Parcelable.Creator<LocationConnectionResult>(){
    	  		
    	  		@Override
    	  		public LocationConnectionResult createFromParcel(Parcel source) {
    	  			return createInfo(source);
    	  		}
    	  		
    	  		@Override
    	  		public LocationConnectionResult[] newArray(int size) {
    	  			return createInfoArray(size);
    	  		}
    	  		
    	  		public LocationConnectionResult[] createInfoArray(int size) {
    	  			return new LocationConnectionResult[size];
    	  		}
    	  		
    	  		public LocationConnectionResult createInfo(Parcel source) {
    	  			return new LocationConnectionResult(source);
    	  		}
    	  	};


}
